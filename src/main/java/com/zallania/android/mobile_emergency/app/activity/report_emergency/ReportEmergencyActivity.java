/*
 * The screen lists roster nodes from EmergencyXmlManager.rosterNodes, alerts from the shared
 * BusinessLoginActivity.messageList and alert groups in up to three tabs, with role 2 getting only
 * two of them. onCreate has to run its steps in order: it builds the tabs (createTabView records
 * icons by tab position), then initViews finds the widgets, initData fills the adapters and
 * creates the static messageHandler, and bindListeners attaches the listeners. Most later work
 * arrives as numbered messages posted to messageHandler, which switch tabs, rebuild adapters,
 * report send, release and delete results, and reset the shared selection state. That state lives
 * in public static maps and flags, which are cleared after a successful send and when the user
 * backs out. onDestroy drops queued messages and detaches the handler.
 */
package com.zallania.android.mobile_emergency.app.activity.report_emergency;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SpellCheckerSession.SpellCheckerSessionListener;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextServicesManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseTabActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyXmlManager;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.adapter.AlertGroupAdapter;
import com.zallania.android.mobile_emergency.app.adapter.EmergencyAdapter;
import com.zallania.android.mobile_emergency.app.adapter.ReportOrganizationAlertAdapter;
import com.zallania.android.mobile_emergency.app.entity.Notice;
import com.zallania.android.mobile_emergency.app.entity.SortableEntry;
import com.zallania.android.mobile_emergency.app.service.AlertDao;
import com.zallania.android.mobile_emergency.app.service.AlertSoundPlayer;
import com.zallania.android.mobile_emergency.app.utils.ExitApplication;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyEditDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.BusinessConfig;
import com.zallania.support.JNIMsgProxy;
import com.zallania.sipjni.JniRequestSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import logging.DebugLog;
import logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上报灾情主界面
 */
@SuppressLint("NewApi")
public class ReportEmergencyActivity extends BaseTabActivity implements SpellCheckerSessionListener {
	ListView historyListView, reportListView, alertGroupListView;
	AlertGroupAdapter alertGroupAdapter;
	/**
	 * Icons in the order createTabView was called, so index i is the icon of tab i; the tab
	 * listener reads indices 0 and 1, plus 2 when three tabs exist.
	 */
	public List<ImageView> tabIcons = new ArrayList<ImageView>();
	TextView titleView, titleView2, titleView3, sendButton, createButton;
	ImageView backButton, backButton2, backButton3;
	TabHost tabHost;
	String[] tabNames;
	/**
	 * Entries sent for release, keyed by the request id string that alert_release_req returned, so
	 * a later response can be matched to its entry.
	 */
	public static Map<String, SortableEntry> emergencyByRequest = new HashMap<String, SortableEntry>();
	/**
	 * If set when a successful msg 1 arrives, this entry is stamped with the returned alert id and
	 * appended to the shared message list.
	 */
	SortableEntry pendingEmergency;
	/**
	 * The static maps here and below are cleared after a successful msg 1 and in onBackPressed;
	 * tempValueMap, cachedNames and nodesByKey are also replaced by new maps, while groupsByKey
	 * and pendingStrings are only cleared in place.
	 */
	public static Map<String, String> tempValueMap = new HashMap<String, String>();
	public static Map<String, String> cachedNames = new HashMap<String, String>(); 
	public static Map<String, List<SchoolContact>> nodesByKey = new HashMap<String, List<SchoolContact>>();
	public static Map<String, List<Notice>> groupsByKey = new HashMap<String, List<Notice>>();
	public static Map<String, String> pendingStrings = new HashMap<String, String>();
	/**
	 * Reset to "0" after a successful send; onBackPressed leaves it unchanged.
	 */
	public static String currentSelection = "0";
	public static List<SchoolContact> selectedNodes = new ArrayList<SchoolContact>();
	public static Notice selectedGroup = new Notice();
	public static String currentKey = "";
	public static boolean tabSwitchPending = false;
	/**
	 * Emptied after a successful send, along with testInfoKey.
	 */
	public static String pendingText = "", pendingTitle = "";
	public static boolean pendingFlag = false;
	public static String testInfoKey = "dev_test_info";
    public static boolean pendingReset = false;
	/**
	 * Static so other classes can post msg.what codes here; it is created in initData and set to
	 * null by onBackPressed and onDestroy, so any sender has to allow for null.
	 */
	public static Handler messageHandler;
	/**
	 * This instance's own handler, kept so onDestroy can clear its queue and null the static field
	 * only while that field still points here.
	 */
	private Handler ownHandler;
	EmergencyAdapter emergencyAdapter;
	ReportOrganizationAlertAdapter reportAdapter;
	/**
	 * currentTab mirrors the selected tab index and is updated by the tab listener; tabCount is 2
	 * for role 2 and 3 otherwise, and msg 24 uses it to find tab "two".
	 */
	int currentTab = 0, tabCount = 0;
	/**
	 * Replaced by an empty map in onCreate and after each successful send.
	 */
	public static Map<String, String> stringCache;
	/**
	 * Set when a release is confirmed and cleared when its result (msg 7) arrives.
	 */
	boolean releasePending;
	Dialog dialog;
	/**
	 * Read once in onCreate: 2 selects the two-tab layout, and 1 makes the send button visible.
	 */
	int roleType = 0;
	boolean fromEmergency;
	String selectedKey = "";
	/**
	 * Shown while a release request is outstanding; msg 7 dismisses it, and msgs 8 and 9 dismiss
	 * it only while sharedText marks this screen.
	 */
	ContentDialog waitDialog;
	/**
	 * Copy of JNIMsgProxy.alertGroups backing alertGroupAdapter; msg 22 refreshes it in place, so
	 * the adapter keeps the same list object.
	 */
	List<Notice> alertGroups = new ArrayList<Notice>();
	boolean isLoaded = false;
	/**
	 * Dismissed, when showing, by msgs 1, 14 and 15.
	 */
	ContentDialog progressDialog;

	/**
	 * Builds the tabs for the role, wires views and data, then picks the starting tab from the
	 * intent and pending messages and requests the group list when it is stale.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// businessUser is dereferenced here, so it must be set before this screen starts.
		roleType = BackgroundViewModel.businessUser.getRoleType();
		stringCache = new HashMap<String, String>();
		ExitApplication.getInstance().addActivity(this);
		// Marks this screen as the current one; msgs 8 and 9 compare sharedText with this exact
		// value before touching waitDialog, and onRestart sets it again.
		JniRequestSender.sharedText = "ReportEmergencyActivity";
		// Dialogs for msgs 1 and 21 are built with Constants.mContext, so it must point at this
		// activity while it is shown.
		Constants.mContext = this;
		setContentView(R.layout.report_emergency_activity);
		tabHost = getTabHost(); // The activity TabHost
        // Role 2 gets tabs "two" at index 0 and "three" at index 1; the tab listener matches these
        // ids, not positions.
        if (roleType == 2) {
            TabSpec historySpec = tabHost.newTabSpec("two");
            // setting Title and Icon for the Tab
            historySpec.setIndicator(createTabView(getString(R.string.ORGALERT_emergency_str31), R.drawable.ic_tab_org_alert_current_icon2));
            historySpec.setContent(R.id.lay2);
            tabHost.addTab(historySpec);

            TabSpec alertGroupSpec = tabHost.newTabSpec("three");
            alertGroupSpec.setIndicator(createTabView(getString(R.string.ORGALERT_emergency_str315),
                    R.drawable.ic_tab_org_alert_icon3));
            alertGroupSpec.setContent(R.id.lay3);
            tabHost.addTab(alertGroupSpec);
			tabCount = 2;
		} else {
			// Other roles get three tabs, "one", "two" and "three", at indices 0, 1 and 2.
			TabSpec spec1 = tabHost.newTabSpec("one");
			// setting Title and Icon for the Tab
			spec1.setIndicator(createTabView(getString(R.string.ORGALERT_emergency_str15), R.drawable.ic_tab_org_alert_current_icon1));
			spec1.setContent(R.id.lay1);
			tabHost.addTab(spec1);

			TabSpec spec2 = tabHost.newTabSpec("two");
			// setting Title and Icon for the Tab
			spec2.setIndicator(createTabView(getString(R.string.ORGALERT_emergency_str31), R.drawable.ic_tab_org_alert_icon2));
			spec2.setContent(R.id.lay2);
			tabHost.addTab(spec2);

			TabSpec spec3 = tabHost.newTabSpec("three");
			spec3.setIndicator(createTabView(getString(R.string.ORGALERT_emergency_str315), R.drawable.ic_tab_org_alert_icon3));
			spec3.setContent(R.id.lay3);
			tabHost.addTab(spec3);
			tabCount = 3;
		}

		TabWidget tabWidget = tabHost.getTabWidget();
		// Removes the dividers between tab indicators.
		tabWidget.setDividerDrawable(null);

		// alertCount is set to the selected tab index throughout this class; it starts at 0 before
		// the starting tab is chosen below.
		BackgroundViewModel.alertCount = 0;
		// initViews must come first because initData sets adapters on the list views it finds and
		// bindListeners attaches to its buttons; initData also creates emergencyAdapter, which the
		// branches below call.
		initViews();
		initData();
		bindListeners();
		Intent intent = getIntent();
		// Pending messages or an incoming emergency open tab "two": index 0 for role 2, index 1
		// otherwise.
		boolean isReceiveEmergency = intent.getBooleanExtra("isReceiveEmergency", false);
		// 判断是否是紧急消息过来
		if (BusinessLoginActivity.messageList.size() > 0 || isReceiveEmergency) {
            if (roleType == 2) {
                tabHost.setCurrentTab(0);
                currentTab = 0;
                BackgroundViewModel.alertCount = 0;
                emergencyAdapter.notifyDataSetChanged();
            } else {
                tabHost.setCurrentTab(1);
                currentTab = 1;
                BackgroundViewModel.alertCount = 1;
                emergencyAdapter.notifyDataSetChanged();
            }
		} else {
            // isAlertGroup opens tab "three" (index 1 for role 2, 2 otherwise); without it, role 2
            // stays on index 0.
            boolean isAlertGroup = intent.getBooleanExtra("isAlertGroup", false);
            if (roleType == 2) {
                if (isAlertGroup) {
                    tabHost.setCurrentTab(1);
                    currentTab = 1;
                    BackgroundViewModel.alertCount = 1;
                } else {
                    emergencyAdapter.notifyDataSetChanged();
                    tabHost.setCurrentTab(0);
                    currentTab = 0;
                    BackgroundViewModel.alertCount = 0;
                }
            } else {
                if (isAlertGroup) {
                    tabHost.setCurrentTab(2);
                    currentTab = 2;
                    BackgroundViewModel.alertCount = 2;
                } else {
                    emergencyAdapter.notifyDataSetChanged();
                    // For other roles an "id" extra of 1 opens tab "two"; any other value keeps
                    // index 0, with alertCount already 0.
                    int id = getIntent().getIntExtra("id", 0);
                    if (id == 1) {
                        tabHost.setCurrentTab(1);
                        BackgroundViewModel.alertCount = 1;
                        currentTab = 1;
                    } else {
                        currentTab = 0;
                    }
                }
            }
        }

		// Colours the selected tab's label blue and the others with tab_text_color; it runs here
		// because selecting the tab that is already current does not fire the tab listener. A
		// missing tab_tv throws and is skipped by the empty catch.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			try {
				if (i == currentTab) {
					TextView tv = ((TextView) tabHost.getTabWidget().getChildAt(currentTab).findViewById(R.id.tab_tv));
					Logger.log("devlog", "tv==null" + (tv == null));
					tv.setTextColor(Color.argb(0xff, 0x02, 0x9a, 0xe4));
				} else
				{
					((TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_tv)).setTextColor(getResources()
							.getColor(R.color.tab_text_color));
				}
			} catch (Exception e) {
			}
		}
		// When online, the group list is requested if no response has been recorded or the last
		// request was more than 60*60*1000 = 3,600,000 ms (one hour) ago; the timestamp is taken
		// before the request is sent.
		if (!Constants.isOffline) {
			if (!JNIMsgProxy.is_alert_group_list_res || System.currentTimeMillis() - JNIMsgProxy.alert_group_last_res_time > 60 * 60 * 1000) {
				JNIMsgProxy.alert_group_last_res_time = System.currentTimeMillis();
				JniRequestSender.msgProxy.alert_group_list_req(0, null);
			}
		}
	}

	/**
	 * Inflates a tab indicator and returns its inner lay_tab; removeAllViews detaches lay_tab from
	 * lay_tab_parent first, because a view that still has a parent cannot be added to the tab
	 * widget. The icon is appended to tabIcons, so the call order fixes the icon indices.
	 */
	public View createTabView(String text, int resId) {
		View v = LayoutInflater.from(this).inflate(R.layout.main_activity_tab_item, null);

		LinearLayout lay_tab_parent = (LinearLayout) v.findViewById(R.id.lay_tab_parent);
		RelativeLayout lay_tab = (RelativeLayout) v.findViewById(R.id.lay_tab);
		ImageView iv = (ImageView) v.findViewById(R.id.tab_img);
		TextView tv_new = (TextView) v.findViewById(R.id.tv_new);
		TextView tv = (TextView) v.findViewById(R.id.tab_tv);

		lay_tab_parent.removeAllViews();
		iv.setImageResource(resId);
		tabIcons.add(iv);
		tv.setText(text);
		return lay_tab;
	}
	
	/**
	 * Attaches the click, scroll and tab-change listeners; it runs after initViews and initData,
	 * whose widgets and handler it uses.
	 */
	public void bindListeners()
    {
		sendButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// The send button does not open the release dialog itself; it posts msg 6 with the
				// selected entry to messageHandler and does nothing when no entry is selected.
				if (EmergencyAdapter.selectedEmergency != null)
				{
					
					Message msg = new Message();
					msg.what = 6;
					Bundle b = new Bundle();
					b.putSerializable("emergency", EmergencyAdapter.selectedEmergency);
					msg.setData(b);
					messageHandler.sendMessage(msg);
				}
			}
		});
		// All three back buttons go through onBackPressed, so the static selection state is
		// cleared before finishing.
		backButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		backButton2.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		backButton3.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		alertGroupListView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				alertGroups.get(position).getIndex();
				// The chosen group is handed over through a static field before the activity
				// starts; position indexes alertGroups directly because the adapter was built on
				// that list.
				AlertGroupDeatilsActivity.alertGroup = alertGroups.get(position);
				Intent intent = new Intent();
				intent.setClass(ReportEmergencyActivity.this, AlertGroupDeatilsActivity.class);
				startActivity(intent);
			}
		});

		createButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Offline shows a network error dialog; online opens CreateAlertGroupActivity in
				// create mode, while msg 16 opens it in edit mode.
				if (Constants.isOffline)
				{
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReportEmergencyActivity.this);
					builder.setMessage(R.string.network_error);
					builder.setTitle(R.string.dialog_title);
					builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialogInterface, int i)
						{
							dialogInterface.dismiss();
						}

					});
					builder.setCancelable(true);
					builder.create().show();
				}
				else
				{
					Intent intent = new Intent();
					intent.setClass(ReportEmergencyActivity.this, CreateAlertGroupActivity.class);
					startActivity(intent);
				}
			}
		});

		reportListView.setOnScrollListener(new OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Hides the soft keyboard whenever the roster list changes scroll state.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm.isActive())
				{
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		});

		reportListView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
			}
		});

		// On each tab change every icon is reset to its plain drawable, then the selected tab gets
		// its "current" drawable and currentTab and alertCount take its index.
		tabHost.setOnTabChangedListener(new OnTabChangeListener()
		{
			public void onTabChanged(String tabId)
			{
				// With two tabs, icon 0 belongs to "two" and icon 1 to "three"; in the three-tab
				// branch the same ids map to indices 1 and 2.
				if (roleType == 2 && tabCount == 2) {
					tabIcons.get(0).setImageDrawable(
							getResources().getDrawable(R.drawable.ic_tab_org_alert_icon2));
					tabIcons.get(1).setImageDrawable(
							getResources().getDrawable(R.drawable.ic_tab_org_alert_icon3));
					if (tabId.equalsIgnoreCase("two")) {
						BackgroundViewModel.alertCount = 0;
						currentTab = 0;
						tabIcons.get(0).setImageDrawable(
								getResources().getDrawable(R.drawable.ic_tab_org_alert_current_icon2));
						// Entering tab "two" re-evaluates the send button's visibility and redraws
						// the alert list.
						refreshSendButton();
					} else if (tabId.equalsIgnoreCase("three")) {
						Logger.log("devlog", "alert_group_list_req");
						BackgroundViewModel.alertCount = 1;
						currentTab = 1;
						tabIcons.get(1).setImageDrawable(
								getResources().getDrawable(R.drawable.ic_tab_org_alert_current_icon3));
					}
				} else {
					// This branch reads tabIcons.get(2), so it relies on all three tabs having
					// been created.
					tabIcons.get(0).setImageDrawable(
							getResources().getDrawable(R.drawable.ic_tab_org_alert_icon1));
					tabIcons.get(1).setImageDrawable(
							getResources().getDrawable(R.drawable.ic_tab_org_alert_icon2));
					tabIcons.get(2).setImageDrawable(
							getResources().getDrawable(R.drawable.ic_tab_org_alert_icon3));
					if (tabId.equalsIgnoreCase("one")) {
						BackgroundViewModel.alertCount = 0;
						currentTab = 0;
						tabIcons.get(0).setImageDrawable(
								getResources().getDrawable(R.drawable.ic_tab_org_alert_current_icon1));
					} else if (tabId.equalsIgnoreCase("two")) {
						BackgroundViewModel.alertCount = 1;
						currentTab = 1;
						tabIcons.get(1).setImageDrawable(
								getResources().getDrawable(R.drawable.ic_tab_org_alert_current_icon2));
						refreshSendButton();
					} else if (tabId.equalsIgnoreCase("three")) {
						Logger.log("devlog", "alert_group_list_req");
						BackgroundViewModel.alertCount = 2;
						currentTab = 2;
						tabIcons.get(2).setImageDrawable(
								getResources().getDrawable(R.drawable.ic_tab_org_alert_current_icon3));
					}
				}

				// Same label colouring as in onCreate, now applied for the newly selected tab.
				for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
					try {
						if (i == currentTab) {
							TextView tv = ((TextView) tabHost.getTabWidget().getChildAt(currentTab)
									.findViewById(R.id.tab_tv));
							Logger.log("devlog",
									"tv==null" + (tv == null) + "textsize=" + tv.getTextSize());
							tv.setTextColor(Color.argb(0xff, 0x02, 0x9a, 0xe4));
						} else {
							((TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_tv))
									.setTextColor(getResources().getColor(R.color.tab_text_color));
						}
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * The send button starts grey and disabled, and msg 27 enables it once an alert is selected.
	 * It is visible only for role 1 with a non-null businessUser.
	 */
	public void initViews()
    {
		titleView = (TextView) findViewById(R.id.tv_common_title);
		titleView2 = (TextView) findViewById(R.id.tv_common_title2);
		titleView3 = (TextView) findViewById(R.id.tv_common_title3);
		titleView.setText(R.string.OngoingAlertActivity_str6);
		titleView2.setText(R.string.OngoingAlertActivity_str1);
		titleView3.setText(R.string.ORGALERT_emergency_str424);
		sendButton = (TextView) findViewById(R.id.tv_send2);
		sendButton.setText(R.string.OngoingAlertActivity_str2);
		sendButton.setTextColor(getResources().getColor(R.color.gray));
		sendButton.setEnabled(false);
		if (BackgroundViewModel.businessUser != null) {
			if (roleType == 1) {
				sendButton.setVisibility(View.VISIBLE);
			} else {
				sendButton.setVisibility(View.GONE);
			}
		} else {
			sendButton.setVisibility(View.GONE);
		}
		createButton = (TextView) findViewById(R.id.tv_send3);
		createButton.setText(R.string.Create);
		backButton = (ImageView) findViewById(R.id.back_btn);
		backButton2 = (ImageView) findViewById(R.id.back_btn2);
		backButton3 = (ImageView) findViewById(R.id.back_btn3);
		reportListView = (ListView) findViewById(R.id.report_list_view);
		reportListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		historyListView = (ListView) findViewById(R.id.report_history_list_view);
		alertGroupListView = (ListView) findViewById(R.id.alert_group_listview);

		// The create button appears only when BusinessConfig allows creating alert groups.
		if (BusinessConfig.isSupportAlertGroupCreate) {
			createButton.setVisibility(View.VISIBLE);
		} else {
			createButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds the wait dialog and the adapters, expands collapsed roster nodes and creates
	 * messageHandler; the handler is built after the views exist because its cases touch them.
	 */
	public void initData()
    {
		waitDialog = new ContentDialog(ReportEmergencyActivity.this, R.layout.view_tips_loading2);
		waitDialog.setCancelable(true);
		waitDialog.setCanceledOnTouchOutside(true);

		// Built on the shared messageList; after that list changes, the handler either calls
		// notifyDataSetChanged or builds a new adapter.
		emergencyAdapter = new EmergencyAdapter(this, BusinessLoginActivity.messageList, true);
		historyListView.setAdapter(emergencyAdapter);

		alertGroups.clear();
		alertGroups.addAll(JNIMsgProxy.alertGroups);

		alertGroupAdapter = new AlertGroupAdapter(this, alertGroups);
		alertGroupListView.setAdapter(alertGroupAdapter);

		fromEmergency = getIntent().getBooleanExtra("emergency", false);
		List<SchoolContact> tempNoteList1 = EmergencyXmlManager.rosterNodes;
		if (tempNoteList1 != null && tempNoteList1.size() > 0) {
			// Expand each collapsed node by inserting its children right after it
			for (int i = 0; i < EmergencyXmlManager.rosterNodes.size(); i++) {
				// Children are inserted at i + 1 in reverse order, so they end up in their
				// original order after the parent, and i then skips past them, so they stay
				// collapsed in this pass. Example: [A(c1, c2), B] becomes [A, c1, c2, B]; i goes
				// from 0 to 2 and the loop's i++ lands on B. Nodes that are already expanded are
				// left as they are, and a failing node is logged and skipped.
				try {
					SchoolContact moblieEntityNode = EmergencyXmlManager.rosterNodes.get(i);
					if (!moblieEntityNode.isExpanded()) {
						moblieEntityNode.setExpanded(true);
						for (int j = moblieEntityNode.getChildren().size() - 1; j >= 0; j--) {
							SchoolContact closeNode = moblieEntityNode.getChildren().get(j);
							closeNode.setExpanded(false);
							EmergencyXmlManager.rosterNodes.add(i + 1, closeNode);
						}
						i+=moblieEntityNode.getChildren().size();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// The roster adapter is created only when rosterNodes is non-empty; otherwise
			// reportAdapter stays null until msg 20 builds one, which the null checks in msg 17
			// and onResume allow for.
			reportAdapter = new ReportOrganizationAlertAdapter(ReportEmergencyActivity.this, EmergencyXmlManager.rosterNodes);
			reportListView.setAdapter(reportAdapter);
			reportListView.setSelected(true);
			reportListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}
		// Handler() binds to the looper of the thread running initData, the main thread here, so
		// each case may touch views directly. Codes not matched below fall through to
		// super.handleMessage.
		messageHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Msg 1 carries the result of sending an alert: byte "result" is 1 on success, and
				// int "id" is the new alert's id.
				if (msg.what == 1)
				{

					if (progressDialog != null && progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}
					byte result = msg.getData().getByte("result");
					int alertId = msg.getData().getInt("id");
					if (result == 1)
					{
						try
						{
							// Collapse every expanded node by removing its children
							if (EmergencyXmlManager.rosterNodes != null)
							{
								// Removing index i + 1 x times takes out the children that the
								// expand loop placed right after node i. Example: [A, c1, c2, B]
								// with A expanded removes index 1 twice, giving [A, B]. An
								// exception stops the collapse and is ignored.
								for (int i = 0; i < EmergencyXmlManager.rosterNodes.size(); i++)
								{
									if (EmergencyXmlManager.rosterNodes.get(i).isExpanded())
									{
										int x = EmergencyXmlManager.rosterNodes.get(i).getChildren().size();
										for (int m = 0; m < x; m++)
										{
											EmergencyXmlManager.rosterNodes.remove(i + 1);
										}
										EmergencyXmlManager.rosterNodes.get(i).setExpanded(false);
									}
								}
							}
						}
						catch(Exception e)
						{
							
						}
						// After a successful send the selection state is reset, the roster adapter
						// is rebuilt on the collapsed list and the string fields are emptied.
						currentSelection = "0";
						currentKey = "";
						tempValueMap.clear();
						cachedNames.clear();
						nodesByKey.clear();
						groupsByKey.clear();
						pendingStrings.clear();
						selectedGroup = new Notice();
						selectedNodes.clear();
						tempValueMap = new HashMap<String, String>();
						cachedNames = new HashMap<String, String>(); 
						nodesByKey = new HashMap<String, List<SchoolContact>>();
		        		reportAdapter = new ReportOrganizationAlertAdapter(ReportEmergencyActivity.this, EmergencyXmlManager.rosterNodes);
		        	    reportListView.setAdapter(reportAdapter);
						pendingText = "";
						testInfoKey = "";
						pendingTitle = "";
						tempValueMap = new HashMap<String, String>();
						stringCache = new HashMap<String, String>();
						Toast.makeText(ReportEmergencyActivity.this, R.string.ORGALERT_emergency_str22, Toast.LENGTH_SHORT).show();
						DebugLog.log("devlog","send Alert success1 "+(pendingEmergency!=null));
						// If an entry in the message list already has lastModified equal to
						// alertId, the handler returns here, which also skips the adapter refresh
						// and super.handleMessage below.
						if (pendingEmergency != null)
						{
						    int count = BusinessLoginActivity.messageList.size();
						    for(int i=0;i<count;i++){
						    	if(BusinessLoginActivity.messageList.get(i).getLastModified() == alertId){
						    		return;
						    	}
							}
							
							// From here on lastModified carries the alert id; msg 7 and the
							// release request match entries by it.
							pendingEmergency.setLastModified(alertId);
							BusinessLoginActivity.messageList.add(pendingEmergency);

							Message m = new Message();
							Bundle b = new Bundle();
							b.putSerializable("emergency", pendingEmergency);
							m.setData(b);
							m.what = 1;
							m.arg1 = 1;

							// The new entry is forwarded as what 1 with arg1 1, but only if that
							// handler exists.
							if (BackgroundViewModel.emergencyHandler != null)
							{
								BackgroundViewModel.emergencyHandler.sendMessage(m);
							}

						}
						if (emergencyAdapter != null)
						{
							emergencyAdapter.notifyDataSetChanged();
						}
					}
					else
					{
					    // On failure a dialog shows ChatActivity_str40 unless that string is
					    // empty; any exception while building or showing the dialog is ignored.
					    String res = getString(R.string.ChatActivity_str40);
					    if(res==null||res.equals(""))
					    {
					    	
						}
					    else
					   {
					    	try
					    	{
								MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
								builder.setMessage(res);
								builder.setTitle(R.string.dialog_title);
								builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										try
										{
											dialog.dismiss();
										}
										catch (Exception e)
										{
										}
									}
								});
								builder.setCancelable(true);
								builder.create().show();
					    	}
					    	catch(Exception e)
					    	{
					    		
					    	}
				    }
					}
				}
				else if (msg.what == 2)
				{
					try
					{
                        // Msg 2 moves to tab "two" (to index 0 for role 2 when on index 1; to
                        // index 1 for others when on 0 or 2), then rebuilds the alert list adapter
                        // on the current messageList.
                        if (roleType == 2) {
                            if (tabHost.getCurrentTab() == 1) {
                                tabHost.setCurrentTab(0);
                                BackgroundViewModel.alertCount = 0;
                            }
                        } else if (tabHost.getCurrentTab() == 0 || tabHost.getCurrentTab() == 2) {
                            tabHost.setCurrentTab(1);
                            BackgroundViewModel.alertCount = 1;
                        }
						emergencyAdapter = new EmergencyAdapter(ReportEmergencyActivity.this,
								BusinessLoginActivity.messageList, true);
						historyListView.setAdapter(emergencyAdapter);
					}
					catch (Exception e)
					{
					}
				}
				else if (msg.what == 3)
				{
					// Moves from index 0 to index 1 for roles other than 2, whose history tab is index 0.
					if (roleType != 2 && tabHost.getCurrentTab() == 0)
					{
						tabHost.setCurrentTab(1);
						BackgroundViewModel.alertCount = 1;
					}
					tabSwitchPending = true;
					emergencyAdapter.notifyDataSetChanged();
					Intent intent = new Intent();
					AlertSoundPlayer.handleEmergency(intent);
				}
				else if (msg.what == 4)
				{
					// Msg 4 rebuilds the alert list adapter and redraws it.
					emergencyAdapter = new EmergencyAdapter(ReportEmergencyActivity.this,
							BusinessLoginActivity.messageList, true);
					historyListView.setAdapter(emergencyAdapter);
					emergencyAdapter.notifyDataSetChanged();
				}
				else if (msg.what == 14)
				{

					if (progressDialog != null && progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}
					// Msg 14 reports a deletion result; on failure only a toast is shown and the
					// group list is not requested.
					byte result = msg.getData().getByte("result");
					if (result == 1)
					{
						// A deletion succeeded, so the -1048 timer is restarted and the group
						// list is requested again.
						TaskHandler.cancelTask(-1048);
						TaskHandler.startTask(-1048);

						Logger.log("devlog", "alert_group_list_req ");
						JniRequestSender.msgProxy.alert_group_list_req(0, null);
					}
					else
					{
						Toast.makeText(ReportEmergencyActivity.this, R.string.ORGALERT_delete_failed, Toast.LENGTH_SHORT)
								.show();
					}
				}
				else if (msg.what == 6)
				{

					// Msg 6 runs the release flow: offline shows a network error; online asks for
					// a note limited to 100, then shows a second confirmation, and only that
					// confirmation's OK sends the request.
					if (Constants.isOffline)
					{
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReportEmergencyActivity.this);
						builder.setMessage(R.string.network_error);
						builder.setTitle(R.string.dialog_title);
						builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialogInterface, int i)
							{
								dialogInterface.dismiss();
							}

						});
						builder.setCancelable(true);
						builder.create().show();
					}
					else
					{
						MyEditDialog.Builder builder = new MyEditDialog.Builder(ReportEmergencyActivity.this);
						builder.setTitle(R.string.ORGALERT_emergency_str146);
						builder.setMaxLength(100);
						builder.setHint(getString(R.string.org_alert_release_dialog_str1));
						builder.setCancelable(true);
						// The entry to release is read from the message and captured as final for
						// the nested listeners.
						final SortableEntry e = (SortableEntry) msg.getData().get("emergency");
						builder.setPositiveButton(R.string.ORGALERT_emergency_str366,
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
										MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
												ReportEmergencyActivity.this);
										builder.setMessage(R.string.ORGALERT_emergency_str438);
										builder.setTitle(R.string.ORGALERT_emergency_str440);
										builder.setPositiveButton(R.string.ok,
												new DialogInterface.OnClickListener()
												{
													public void onClick(DialogInterface dialog,
															int which)
													{
														dialog.dismiss();
														releasePending = true;
														try
														{
															// The note is copied into a fixed 100-byte buffer,
															// with any bytes past the note left zero; a null
															// currentText sends no note bytes.
															byte text[] = new byte[100];
															String temp = MyEditDialog.currentText;
															if (temp != null)
															{
																// The limit counts bytes of the trimmed text in the
																// platform's default charset, not characters: 40
																// characters of 3 bytes each in UTF-8 make 120
																// bytes, which this check rejects with a toast, and
																// nothing is sent.
																if (temp.trim().getBytes().length > 100)
																{
																	Toast.makeText(ReportEmergencyActivity.this,
																			R.string.ORGALERT_emergency_str160,
																			Toast.LENGTH_SHORT).show();
																	return;
																}
																System.arraycopy(temp.trim().getBytes(), 0, text, 0,
																		temp.trim().getBytes().length);
															}

															if (waitDialog != null) {
                                                                waitDialog.show();
                                                            }

															// The request passes lastModified, which holds the
															// alert id, cast to int; the returned request id is
															// stored as the entry's count and used as its key in
															// emergencyByRequest. An exception here is ignored.
															int id = JniRequestSender.msgProxy
																	.alert_release_req((int) e.getLastModified(),
																			text);
															e.setCount(id);
															emergencyByRequest.put(id + "", e);
														}
														catch (Exception ex)
														{

														}

													}
												});
										builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialogInterface, int i)
											{
												dialogInterface.dismiss();
											}

										});
										builder.create().show();
									}
								});
						builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						});
						builder.create().show();

					}
				}
				else if (msg.what == 7)
				{
					// Msg 7 is the release result: byte "result" 1 means success, and "alertId"
					// names the released alert.
					if (waitDialog != null && waitDialog.isShowing())
					{
						waitDialog.dismiss();
					}
					Bundle b = msg.getData();
					byte result = b.getByte("result");
					int id = b.getInt("alertId");
					if (result == 1)
					{
						Toast.makeText(ReportEmergencyActivity.this, R.string.ORGALERT_emergency_str125,
								Toast.LENGTH_SHORT).show();
						// Entries whose lastModified equals the released id are removed from the
						// shared list before the adapter is rebuilt on it.
						for (int i = 0; i < BusinessLoginActivity.messageList.size(); i++)
						{
							if (BusinessLoginActivity.messageList.get(i).getLastModified() == id)
							{
								BusinessLoginActivity.messageList.remove(i);
							}
						}
						emergencyAdapter = new EmergencyAdapter(ReportEmergencyActivity.this,
								BusinessLoginActivity.messageList, true);
						historyListView.setAdapter(emergencyAdapter);
						// When the list becomes empty, MainActivity's handler is sent code 73.
						if (BusinessLoginActivity.messageList.size() == 0)
						{
							if (MainActivity.mainHandler != null)
                            {
								MainActivity.mainHandler.sendEmptyMessage(73);
							}
						}
						// If the released alert was the selected one, the selection is dropped; in
						// that case, or when nothing is selected, the send button is disabled, and
						// otherwise it keeps its state.
						if (EmergencyAdapter.selectedEmergency != null
								&& EmergencyAdapter.selectedEmergency.getLastModified() == id)
						{
							EmergencyAdapter.selectedEmergency = null;
							sendButton.setTextColor(getResources().getColor(R.color.gray));
							sendButton.setEnabled(false);
						}
						else if (EmergencyAdapter.selectedEmergency == null)
						{
							sendButton.setTextColor(getResources().getColor(R.color.gray));
							sendButton.setEnabled(false);
						}
					}
					else
					{
						Toast.makeText(ReportEmergencyActivity.this, R.string.ORGALERT_emergency_str126,
								Toast.LENGTH_SHORT).show();
					}
					// Cleared on success and failure alike.
					releasePending = false;
				}
				else if (msg.what == 9)
				{
                    // Msg 9 dismisses the wait dialog with a toast, and msg 8 below dismisses it
                    // without one; both act only while sharedText still names this screen.
                    if (waitDialog != null && waitDialog.isShowing()
                            && JniRequestSender.sharedText.equals("ReportEmergencyActivity")) {
                        waitDialog.dismiss();
                        Toast.makeText(ReportEmergencyActivity.this, R.string.ORGALERT_emergency_str161,
                                Toast.LENGTH_SHORT).show();
                    }

				}
				else if (msg.what == 10)
				{
					try
					{
						// Msg 10 saves the entry from the message through AlertDao; a missing
						// entry is skipped and errors are ignored.
						SortableEntry tempEntry = (SortableEntry) msg.getData().getSerializable("emergency");
						AlertDao alertDao = new AlertDao();
						if (tempEntry != null)
						{
							alertDao.saveAlert(tempEntry);
						}
					}
					catch (Exception e)
					{
					}

				}
				else if (msg.what == 16)
				{
					// Msg 16 opens CreateAlertGroupActivity in edit mode for the group id in arg1.
					int alertGroupId = msg.arg1;
					// Concatenating with "" turns a missing name into the text "null" rather than
					// a null extra.
					String name = "" + msg.getData().getString("name");
					Intent intent = new Intent();
					intent.putExtra("isEdit", true);
					intent.putExtra("alertGroupId", alertGroupId);
					intent.putExtra("name", name);
					intent.setClass(ReportEmergencyActivity.this, CreateAlertGroupActivity.class);
					startActivity(intent);
				}
				else if (msg.what == 8)
				{
                    if (waitDialog != null && waitDialog.isShowing()
                            && JniRequestSender.sharedText.equals("ReportEmergencyActivity")) {
                        waitDialog.dismiss();
                    }
				}
				else if (msg.what == 5)
				{
					// Msg 5 always selects index 1, which is tab "two" for other roles but tab
					// "three" for role 2.
					tabHost.setCurrentTab(1);
					currentTab = 1;
					BackgroundViewModel.alertCount = 1;
				}
				else if (msg.what == 15)
				{
					// Msg 15 hides the progress dialog and shows a toast.
					if (progressDialog != null && progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}
					Toast.makeText(ReportEmergencyActivity.this, R.string.ORGALERT_emergency_str268,
							Toast.LENGTH_SHORT).show();
				}
				else if (msg.what == 17)
				{
					// Msg 17 redraws the roster list.
					if (reportAdapter != null)
					{
						reportAdapter.notifyDataSetChanged();
					}
				}
				else if (msg.what == 22)
				{
					// Msg 22 refreshes the group list in place from JNIMsgProxy.alertGroups.
					if (alertGroupAdapter != null)
					{
						if (alertGroups != null)
						{
							alertGroups.clear();
							alertGroups.addAll(JNIMsgProxy.alertGroups);
						}
						alertGroupAdapter.notifyDataSetChanged();

					}
				}
				else if (msg.what == 21)
				{
					// Msg 21 shows ChatActivity_str41 in a dialog, with the same empty-string
					// check and ignored exceptions as a failed msg 1.
					String res = getString(R.string.ChatActivity_str41);
				        if(res==null||res.equals(""))
				        {
				        	
					}
				        else
				       {
				        	try
				        	{
								MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
								builder.setMessage(res);
								builder.setTitle(R.string.dialog_title);
								builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										try
										{
											dialog.dismiss();
										}
										catch (Exception e)
										{
										}
									}
								});
								builder.setCancelable(true);
								builder.create().show();
				        	}
				        	catch(Exception e)
				        	{
				        		
				        	}
			        }
				}

				else if (msg.what == 20)
				{
					// Msg 20 replaces the roster with the list stored under
					// "tempreportDisasterNodes", keeping the same list object when one exists; if
					// no list came with the message, the roster is left empty.
					if (EmergencyXmlManager.rosterNodes == null)
					{
						EmergencyXmlManager.rosterNodes = new ArrayList<SchoolContact>();
					}
					else
					{
						EmergencyXmlManager.rosterNodes.clear();
					}
					List<SchoolContact> receivedNodes = (List<SchoolContact>) msg.getData()
							.getSerializable("tempreportDisasterNodes");
					if (receivedNodes != null)
					{
						EmergencyXmlManager.rosterNodes.addAll(receivedNodes);
					}
					// The expansion and the new adapter happen only when the roster list view
					// exists; the expansion works as in initData.
					if (reportListView != null)
					{
						// Expand each collapsed node by inserting its children right after it
						for (int i = 0; i < EmergencyXmlManager.rosterNodes.size(); i++)
						{
							try
							{
								SchoolContact moblieEntityNode = EmergencyXmlManager.rosterNodes.get(i);
								if (!moblieEntityNode.isExpanded())
								{
									moblieEntityNode.setExpanded(true);
									for (int j = moblieEntityNode.getChildren().size() - 1; j >= 0; j--)
									{
										SchoolContact closeNode = moblieEntityNode.getChildren().get(j);
										closeNode.setExpanded(false);
										EmergencyXmlManager.rosterNodes.add(i + 1, closeNode);
									}
									i += moblieEntityNode.getChildren().size();
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
						reportAdapter = new ReportOrganizationAlertAdapter(ReportEmergencyActivity.this,
								EmergencyXmlManager.rosterNodes);
						reportListView.setAdapter(reportAdapter);
					}
				}
				else if (msg.what == 23)
				{
					// Msg 23 redraws the alert list.
					if (emergencyAdapter != null)
					{
						emergencyAdapter.notifyDataSetChanged();
					}
				}
				else if (msg.what == 24)
				{
					try
					{
						if (tabHost != null) {
                            // Msg 24 selects tab "two" by position from tabCount (index 1 with
                            // three tabs, 0 with two); it compares against the currentTab field,
                            // and the tab listener then updates currentTab and alertCount.
                            if (tabCount == 3) {
                                if (currentTab != 1) {
                                    tabHost.setCurrentTab(1);
                                }
                            } else {
                                if (currentTab != 0) {
                                    tabHost.setCurrentTab(0);
                                }
                            }
                        }
					}
					catch (Exception e)
					{
					}

				}
				else if (msg.what == 25)
				{
					try
					{
						if (tabHost != null) {
                            // Msg 25 makes the same tab move as msg 2 but does not rebuild the
                            // adapter.
                            if (roleType == 2) {
                                if (tabHost.getCurrentTab() == 1) {
                                    tabHost.setCurrentTab(0);
                                    BackgroundViewModel.alertCount = 0;
                                }
                            } else {
                                if (tabHost.getCurrentTab() == 0  || tabHost.getCurrentTab() == 2) {
                                    tabHost.setCurrentTab(1);
                                    BackgroundViewModel.alertCount = 1;
                                }
                            }
                        }
					}
					catch (Exception e)
					{
					}
				}
				else if (msg.what == 26)
				{
					try
					{
						// Msg 26 rebuilds the alert list adapter when the list view exists.
						if (historyListView != null) {
                            emergencyAdapter = new EmergencyAdapter(ReportEmergencyActivity.this,
                                    BusinessLoginActivity.messageList, true);
                            historyListView.setAdapter(emergencyAdapter);
                        }
					}
					catch (Exception e)
					{
					}
				} else if (msg.what == 27) {
		    		// Msg 27 enables the send button in blue only when an alert is selected;
		    		// otherwise it greys and disables it.
		    		if (EmergencyAdapter.selectedEmergency != null) {
		    			sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));
						sendButton.setEnabled(true);
		    		} else {
                        sendButton.setTextColor(getResources().getColor(R.color.gray));
                        sendButton.setEnabled(false);
                    }
		    	} else if (msg.what == 28) {
					// Msg 28 re-evaluates the send button's visibility and redraws the alert list.
					refreshSendButton();
				}
				super.handleMessage(msg);
			}
		};
		ownHandler = messageHandler;
    }


    /**
     * Sorts the first size entries of list by name, ignoring case through toLowerCase, with a
     * Shell sort whose gap starts at size / 2 and halves down to 1. size must not exceed the list
     * length, and a null name throws.
     */
    public void sortGroupsByName(List<Notice> list, int size)
	{
		int h = size / 2;
		while (h > 0)
		{
			for (int i = 0; i < h; i++)
			{
				// Each pass insertion-sorts the chain i, i + h, i + 2h and so on, shifting an
				// element that is smaller than its predecessor back over the larger ones. Example
				// with size 5: gap 2 sorts chains 0, 2, 4 and 1, 3, then gap 1 is a plain
				// insertion sort.
				for (int j = i + h; j < size; j = j + h)
				{
					String u = list.get(j).getName().toLowerCase();
					if (u.compareTo(list.get(j - h).getName().toLowerCase()) < 0)
					{
						Notice temp = list.get(j);
						int k = j - h;
						while (k >= 0 && list.get(k).getName().toLowerCase().compareTo(temp.getName().toLowerCase()) > 0)
						{
							list.set(k + h, list.get(k));
							k = k - h;
						}
						list.set(k + h, temp);
					}
				}
			}
			h = h / 2;
		}
	}

    /**
     * Sets only the send button's visibility, not its enabled state, then redraws the alert list;
     * exceptions are ignored.
     */
    public void refreshSendButton() {
		try {
			if (sendButton != null) {
				if (BackgroundViewModel.businessUser != null) {
					if (roleType == 1) {
						sendButton.setVisibility(View.VISIBLE);
					} else {
						sendButton.setVisibility(View.GONE);
					}
				} else {
					sendButton.setVisibility(View.GONE);
				}
			}
			if (emergencyAdapter != null) {
				emergencyAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Leaving by back clears the shared selection maps, clears sharedText so msgs 8 and 9 stop
	 * acting, and detaches messageHandler before finishing. currentSelection, pendingText and
	 * pendingTitle keep their values.
	 */
	@Override
	public void onBackPressed()
	{
		currentKey = "";
		tempValueMap.clear();
		cachedNames.clear();
		nodesByKey.clear();
		groupsByKey.clear();
		pendingStrings.clear();
		selectedGroup = new Notice();
		selectedNodes.clear();
		tempValueMap = new HashMap<String, String>();
		cachedNames = new HashMap<String, String>();
		nodesByKey = new HashMap<String, List<SchoolContact>>();
		JniRequestSender.sharedText = "";
		messageHandler = null;
		finish();
		super.onBackPressed();
	}

	/**
	 * Drops the queued messages and callbacks of this instance's handler; the static field is
	 * cleared only if it still refers to that handler, so a handler created by a newer instance
	 * stays in place.
	 */
	@Override
	public void onDestroy()
	{
		if (ownHandler != null)
		{
			ownHandler.removeCallbacksAndMessages(null);
			if (messageHandler == ownHandler)
			{
				messageHandler = null;
			}
		}
		super.onDestroy();
	}

    /**
     * Opened in onResume and closed in onPause; newSpellCheckerSession can return null when no
     * spell checker is available, hence the null check.
     */
    private SpellCheckerSession mSpellCheckerSession;
  
    @SuppressLint("NewApi")
    @Override
    protected void onPause()
    {
        if (mSpellCheckerSession!=null) {
            mSpellCheckerSession.close();
        }
        super.onPause();
    }

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * Coming back to this screen makes it the current context and sharedText marker again, and
	 * cancels all notifications through the shared manager when one exists.
	 */
	@Override
	protected void onRestart()
	{
		Constants.mContext = this;
		JniRequestSender.sharedText = "ReportEmergencyActivity";

        if (BusinessLoginActivity.notificationManager != null) {
            BusinessLoginActivity.notificationManager.cancelAll();
        }
		super.onRestart();
	}

	/**
	 * Reopens the spell checker session, posts code 16 to the dialog handler after 1000 ms,
	 * redraws both lists and the send button, and finishes when Constants.isActive is false; the
	 * unread count is still reset and code 5 sent to the notice handler in that case.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onResume()
	{
		final TextServicesManager tsm = (TextServicesManager) getSystemService(
                Context.TEXT_SERVICES_MANAGER_SERVICE);
        mSpellCheckerSession = tsm.newSpellCheckerSession(null, null, this, true);
		Constants.mContext = this;

		if (BackgroundViewModel.dialogHandler != null)
		{
			BackgroundViewModel.dialogHandler.sendEmptyMessageDelayed(16, 1000);
		}

		if (reportAdapter != null)
		{
			reportAdapter.notifyDataSetChanged();
		}

		if (emergencyAdapter != null)
		{
			emergencyAdapter.notifyDataSetChanged();
		}
		refreshSendButton();
		super.onResume();

		if (!Constants.isActive)
		{
			finish();
		}

		if (NoticeSender.noticeHandler != null)
		{
			Message msg1 = new Message();
			Constants.backgroundUnReadCount = 0;
			msg1.what = 5;
			NoticeSender.noticeHandler.sendMessage(msg1);
		}
	}
	
    /**
     * The spell checker listener callbacks ignore their results.
     */
    @Override
    public void onGetSuggestions(SuggestionsInfo[] results){

    }
    
    @Override
    public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] results){

    }
}
