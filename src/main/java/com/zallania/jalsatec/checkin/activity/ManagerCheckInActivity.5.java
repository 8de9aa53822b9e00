package com.zallania.jalsatec.checkin.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseTabActivity;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.SideBar;
import com.zallania.jalsatec.MyView.EmojiFilter;
import com.zallania.android.mobile_emergency.app.activity.MaxByteLengthEditText;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.checkin.adapter.CheckInReportedOptionAdapter;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.jalsatec.widget.pullToRefresh.CustomRefreshListView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import logging.DebugLog;
import logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManagerCheckInActivity extends BaseTabActivity {

	public static boolean keyboardHidden = true;

	public static Handler checkInHandler;

	public static boolean exiting = true;

	TabHost tabHost;

	TextView statusText;
	TextView tipText;
	TextView titleText;
	TextView descriptionView;
	TextView closeButton;
	TextView closeButton2;
	TextView submitButton;

	TextView backText;
	TextView commentText;
	ListView contactListView;
	ImageView backButton;
	ImageView backButton2;
	ImageView backButton3;

	TextView alphaDialogText;
	SideBar sideBar;
	EditText searchEditText;
	TextView primaryButton;
	TextView actionButton;

	ContentDialog loadingDialog;
	View loadingView;

	ContentDialog confirmDialog;
	public List<ImageView> imageList = new ArrayList<>();

	int loadedCount = 0;
	int activeRequestId = 0;

	model.CheckInEntity searchAdapter;
	CheckInReportedOptionAdapter reportedAdapter;

	LinearLayout optionsLayout;

	ImageView[] optionImages;
	LinkedHashMap<String, UserInfo> optionEntities = new LinkedHashMap<>();

	boolean isLoadingMore = false;
	MaxByteLengthEditText commentEdit;
	ScrollView scrollView;
	CustomRefreshListView refreshListView;

	int currentTab = 0;
	int reportState = 0;
	int completeStatus = 0;
	long checkInId = 0;
	String checkInSubject = "";
	String checkInComment = "";
	boolean hasSelectedOption = false;
	List<model.CheckInOption> optionList = new ArrayList<>();

	public static String cachedJson = "";

	RelativeLayout headerLayout;

	Map<String, List<model.CheckInOption>> optionCache = new HashMap<>();

	long checkInStartTime = 0;
	String pendingTag = "";
	long latestVersion = 0;
	HashMap<String, model.CheckInOption> optionById = new HashMap<>();
	List<model.CheckInOption> displayList2 = new ArrayList<>();
	int optionSeq = 0;

	int pageSize = 50;
	int listMode = 0;
	long checkInTime = 0;
	UserInfo reportEntity;
	UserInfo currentPerson = null;

	public void initViews2() {

		primaryButton = (TextView) findViewById(R.id.tv_switch_check_in1);
		actionButton = (TextView) findViewById(R.id.tv_switch_check_in2);

		alphaDialogText = (TextView) findViewById(R.id.alpha_dialog);

		sideBar = (SideBar) findViewById(R.id.alpha_sidrbar);
		sideBar.setVisibility(View.GONE);
		searchEditText = (EditText) findViewById(R.id.et_search_content);
		loadingView = findViewById(R.id.loading_process_view);
		listMode = 0;

		loadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(true);
		confirmDialog = new ContentDialog(this, R.layout.view_tips_loading2);
		confirmDialog.setCancelable(true);
		confirmDialog.setCanceledOnTouchOutside(true);

		currentTab = 0;
		completeStatus = getIntent().getIntExtra("completeStatus", 0);
		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("one")
				.setIndicator(createTabView(getString(R.string.ManagerCheckInActivity_str1), R.drawable.ic_tab_reported_current))
				.setContent(R.id.reported_lay));

		tabHost.addTab(tabHost.newTabSpec("two")
				.setIndicator(createTabView(getString(R.string.ManagerCheckInActivity_str2), R.drawable.ic_tab_unreported))
				.setContent(R.id.unreported_lay));

		tabHost.addTab(tabHost.newTabSpec("three")
				.setIndicator(createTabView(getString(R.string.ManagerCheckInActivity_str3), R.drawable.ic_tab_my_report))
				.setContent(R.id.myreported_lay));

		tabHost.setCurrentTab(0);
		updateTabColors();
		if (completeStatus == 1) {

			actionButton.setVisibility(View.GONE);
			// For completed check-ins the third tab's indicator is removed and the action button
			// hidden. The passed-in entity is read only in this case.
			tabHost.getTabWidget().removeViewAt(2);
			searchAdapter = (model.CheckInEntity) getIntent().getSerializableExtra("selectedCheckInMessageEntity");
		}

		commentText = (TextView) findViewById(R.id.tv_check_in_comment);
		statusText = (TextView) findViewById(R.id.tv_common_title);

		tipText = (TextView) findViewById(R.id.tv_common_title2);
		titleText = (TextView) findViewById(R.id.tv_common_title3);
		descriptionView = (TextView) findViewById(R.id.tv_check_submited_info);

		backButton = (ImageView) findViewById(R.id.back_btn);
		backButton2 = (ImageView) findViewById(R.id.back_btn2);
		backButton3 = (ImageView) findViewById(R.id.back_btn3);

		statusText.setText(R.string.ManagerCheckInActivity_str4);
		tipText.setText(R.string.ManagerCheckInActivity_str4);
		titleText.setText(R.string.ManagerCheckInActivity_str4);

		scrollView = (ScrollView) findViewById(com.google.maps.android.R.id.scrollView);
		closeButton = (TextView) findViewById(R.id.tv_send);

		if (completeStatus == 1) {
			closeButton.setText(R.string.ChatActivity_str98);
		} else {
			closeButton.setText(R.string.ManagerCheckInActivity_str13);
		}

		closeButton.setVisibility(View.VISIBLE);
		closeButton.setEnabled(true);
		closeButton.setTextColor(getResources().getColor(R.color.blue_text_color));
		contactListView = (ListView) findViewById(R.id.lv_reported);

		refreshListView = (CustomRefreshListView) findViewById(R.id.lv_unreported);
		refreshListView.setLoadMoreEnable(true);
		closeButton2 = (TextView) findViewById(R.id.tv_send2);

		if (completeStatus == 1) {
			closeButton2.setText(R.string.ChatActivity_str98);
		} else {
			closeButton2.setText(R.string.ManagerCheckInActivity_str13);
		}

		closeButton2.setVisibility(View.VISIBLE);
		closeButton2.setEnabled(true);
		closeButton2.setTextColor(getResources().getColor(R.color.blue_text_color));

		backText = (TextView) findViewById(R.id.tv_check_in_title);
		optionsLayout = (LinearLayout) findViewById(R.id.check_in_item_options_lay);
		commentEdit = (MaxByteLengthEditText) findViewById(R.id.et_check_in_comment);
		headerLayout = (RelativeLayout) findViewById(R.id.submitted_lay);
		EmojiFilter emojiFilter = new EmojiFilter();
		// Caps comment input at 512 characters. setFilters replaces any filters the view already
		// had.
		emojiFilter.setMaxCharacterLength(512);
		commentEdit.setFilters(new InputFilter[]{emojiFilter});

		submitButton = (TextView) findViewById(R.id.tv_send3);
		submitButton.setText(R.string.Submit);
		// Submit starts disabled and grey. parseCheckInDetail enables it once a reported check-in
		// has a selected option.
		submitButton.setEnabled(false);
		submitButton.setTextColor(getResources().getColor(R.color.gray));
	}

	@Override
	public void onBackPressed() {
		// These statics outlive the activity, so they are reset before leaving. exiting makes a
		// later onResume finish at once, and checkInHandler stops pointing at this activity.
		ChatActivity.checkInPending = false;
		exiting = true;
		// Hides the soft keyboard only when the layout listener last saw it open.
		if(!keyboardHidden) {
			keyboardHidden = true;
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
		checkInHandler = null;

		// In the panic flow every activity in activityStack is finished and dropped, then
		// ChatActivity is started in a new task with currentGroup2.
		if (ChatActivity.isFromPanic) {
			if (ChatActivity.activityStack.size() > 0) {
				for (int i = 0; i < ChatActivity.activityStack.size(); i++) {

					try {
						if (!ChatActivity.activityStack.get(i).isFinishing()) {
							ChatActivity.activityStack.get(i).finish();
							ChatActivity.activityStack.remove(i);
						} else {
							ChatActivity.activityStack.remove(i);
						}
						// The next entry has shifted into this slot
						i--;
					} catch (Exception ex) {

					}
				}
			}
			Intent intent2 = new Intent();
			intent2.setClass(this, ChatActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("groupEntity", ChatActivity.currentGroup2);
			intent2.putExtras(bundle);
			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent2);
		}

		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_check_in);
		// Cleared here so onResume does not finish the screen right after it opens.
		exiting = false;


		reportEntity = new UserInfo();
		reportEntity.setChecked(true);
		initViews2();
		initViews();
		initListeners();
		updateSubmitState();
		isLoadingMore = true;

		try {

			progressDialog = new ContentDialog(this, R.layout.view_tips_loading2);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(true);
			progressDialog.show();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("group_id", ChatActivity.currentGroup2.getGroupId());
			jsonObj.put("check_in_id", checkInId);
			NoticeSender.requestCheckInDetail(jsonObj.toString());
		} catch (Exception ex) {

		}

		try {
			JSONObject jsonObj1 = new JSONObject();
			jsonObj1.put("group_id", ChatActivity.currentGroup2.getGroupId());
			jsonObj1.put("check_in_id", checkInId);
			jsonObj1.put("check_in_option_id", -1);
			jsonObj1.put("page_start", 0);
			jsonObj1.put("page_size", pageSize);
			// loadedCount and activeRequestId both take the id returned for the first page
			// request: option id -1, start 0, pageSize (50) rows.
			activeRequestId = loadedCount = NoticeSender.requestCheckInSelectedMembers(jsonObj1.toString());
		} catch (Exception exc2) {
		}


		try {
			// Opens on the third tab when started to report a check-in.
			if (getIntent().getBooleanExtra("isReportCheckIn", false)) {
				tabHost.setCurrentTab(2);
			}
		} catch (Exception ex) {

		}

	}

	ContentDialog progressDialog;

	@Override
	protected void onDestroy() {
		// This field is static, so clearing it drops data kept across instances. Later readers see
		// null rather than "".
		cachedJson = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {

		Constants.mContext = this;
		final View decorView = getWindow().getDecorView();
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				decorView.getWindowVisibleDisplayFrame(rect);
				// Kept as a double so the ratio below is a fraction, not an integer quotient of 0.
				// For example, 1700 visible of 2000 gives 0.85 (hidden), and 1100 of 2000 gives
				// 0.55 (shown).
				double screenHeight = decorView.getHeight();
				// The keyboard counts as hidden while more than 80% of the window stays visible
				boolean isKeyboardHidden = (rect.bottom - rect.top) / screenHeight > 0.8;
				if (isKeyboardHidden) {
					keyboardHidden = true;
				} else {
					keyboardHidden = false;
				}

				Logger.log("jsmith", "isHidden=" + keyboardHidden);
			}
		});
		super.onResume();
		// When the app is not active the screen closes at once and checkInPending is set true,
		// unlike the back path, which clears it.
		if (!Constants.isActive) {
			checkInHandler = null;
			ChatActivity.checkInPending = true;
			finish();
		} else {
			// exiting is cleared in onCreate and set again by onBackPressed, so a resume after
			// that closes the screen. In the panic flow the stacked activities are finished and
			// ChatActivity is reopened for currentGroup2.
			if (exiting) {
				checkInHandler = null;
				exiting = true;

				ChatActivity.checkInPending = false;
				if (ChatActivity.isFromPanic) {
					if (ChatActivity.activityStack.size() > 0) {
						for (int i = 0; i < ChatActivity.activityStack.size(); i++) {

							try {
								if (!ChatActivity.activityStack.get(i).isFinishing()) {
									ChatActivity.activityStack.get(i).finish();
									ChatActivity.activityStack.remove(i);
								} else {
									ChatActivity.activityStack.remove(i);
								}
								// The next entry has shifted into this slot
								i--;
							} catch (Exception ex) {

							}
						}
					}
					Intent intent2 = new Intent();
					intent2.setClass(this, ChatActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("groupEntity", ChatActivity.currentGroup2);
					intent2.putExtras(bundle);
					intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent2);
				}
				finish();
			}
		}
	}

	/**
	 * There are two modes. An empty json sends the selected-status request for the given check-in
	 * and user; any other value is treated as the server's reply. A null json takes the reply
	 * path, fails to parse and ends in the generic error dialog.
	 */
	public void submitCheckIn(String json, long reportCheckInId, long reportUserId) {
		if (json != null && json.equals("")) {
			// A new dialog is shown only when the current one exists and is not already visible,
			// so a null loadingDialog means no dialog.
			if (loadingDialog != null && !loadingDialog.isShowing()) {
				loadingDialog = new ContentDialog(Constants.mContext, R.layout.view_tips_loading2);
				loadingDialog.setCancelable(true);
				loadingDialog.setCanceledOnTouchOutside(true);
				loadingDialog.show();
			}

			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("group_id", ChatActivity.currentGroup2.getGroupId());
				jsonObj.put("check_in_id", reportCheckInId);
				jsonObj.put("user_id", reportUserId);
				// optionSeq keeps the request id returned by the sender.
				optionSeq = NoticeSender.sendCheckInSelectedStatus(jsonObj.toString());
			}catch (Exception ex){
			}

			return;
		}

		int result = 0;
		String result_desc = "";

		try {
			JSONObject jsonObj = new JSONObject(json);
			result = jsonObj.getInt("result");
			result_desc = jsonObj.getString("result_desc");
		} catch (Exception ex) {

		}

		// Result 1 opens the member screen for currentPerson, which must already be set. Its
		// message count is passed as the member type and its pinyin as the reporter's name.
		if (result == 1) {
			Intent intent = new Intent(this, MemberCheckInActivity.class);
			intent.putExtra("checkInSelectedStatusJson", json);
			intent.putExtra("isReportedBy", true);
			intent.putExtra("report_user_id", currentPerson.getUserId());
			intent.putExtra("checkInMemberType", currentPerson.getMessageCount());
			intent.putExtra("report_user_name", currentPerson.getUserName());
			intent.putExtra("report_by_user_name", currentPerson.getPinyin());
			startActivity(intent);
		} else {
			// Only CHECK_IN_CLOSED gets its own message. Every other failure, including an
			// unparsable reply, shows the generic one.
			if (result_desc.equals("CHECK_IN_CLOSED")) {

				MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
				builder.setMessageRes(R.string.CheckIn_str2);
				builder.setTitleRes(R.string.dialog_title);

				// Set the OK button
				builder.setPositiveButtonRes(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();


							}
						});
				builder.setNegativeHidden(true);

				builder.buildAlertDialog().show();
			} else {
				MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
				builder.setMessageRes(R.string.notice_str203);
				builder.setTitleRes(R.string.dialog_title);

				// Set the OK button
				builder.setPositiveButtonRes(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.setNegativeHidden(true);

				builder.buildAlertDialog().show();
			}
		}
	}


	public void parseCheckInDetail(String json) {

		long report_by_user_id = 0;

		List<model.CheckInOption> checkInOptionList2 = new ArrayList<>();

		String report_by_user_name = "";

		try {
			JSONObject jsonObj = new JSONObject(json);
			JSONObject check_in = jsonObj.getJSONObject("check_in");
			checkInId = check_in.getLong("check_in_id");
			checkInSubject = check_in.getString("check_in_subject");
			reportState = check_in.getInt("check_in_report_state");
			checkInComment = check_in.getString("comment");
			report_by_user_id = check_in.getLong("report_by_user_id");
			report_by_user_name = check_in.getString("report_by_user_name");

			JSONArray options = check_in.getJSONArray("check_in_option_list");
			for (int j = 0; j < options.length(); j++) {
				try {
					JSONObject useridobj = options.getJSONObject(j);
					int option_id = useridobj.getInt("check_in_option_id");
					String option_name = useridobj.getString("check_in_option");
					int option_order2 = useridobj.getInt("check_in_option_order");
					int selected2 = useridobj.getInt("selected");
					model.CheckInOption opt2 = new model.CheckInOption();
					opt2.setOptionName(option_name);
					opt2.setOptionOrder(option_order2);
					opt2.setOptionId(option_id);

					if (selected2 == 1) {
						opt2.setSelected(true);
						// hasSelectedOption is a field that is only ever set true here, so one
						// selected option keeps it true for later calls.
						hasSelectedOption = true;
					} else {
						opt2.setSelected(false);
					}

					checkInOptionList2.add(opt2);
				} catch (Exception ex) {

				}
			}
			descriptionView.setText(R.string.MemberCheckInActivity_str1);
			headerLayout.setBackgroundColor(getResources().getColor(R.color.check_in_details_color2));
			// The reporter banner needs a selected option, a non-empty reporter name and a
			// reporter id other than Constants.shortNum.
			if (hasSelectedOption && report_by_user_name != null && !report_by_user_name.equals("") && report_by_user_id != Constants.shortNum) {
				String sendName0 = report_by_user_name;
				// The name is escaped before Html.fromHtml so markup in it shows as text, e.g.
				// "a<b>" becomes "a&lt;b&gt;". Newlines become line breaks.
				if (sendName0 != null && !sendName0.equals("")) {
					sendName0 =
							sendName0.replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
				}
				sendName0 =
						"<b>" + sendName0 + "</b>";
				// The bolded name replaces the "[%1]" placeholder in the template.
				Spanned htmlstring = Html.fromHtml(getString(R.string.MemberCheckInActivity_str10).replace("[%1]", sendName0));
				descriptionView.setText(htmlstring);
				headerLayout.setBackgroundColor(getResources().getColor(R.color.check_in_details_color3));
			}
		} catch (Exception ex) {
			Logger.log("jsmith", "jsonError=" + ex.toString());
		}

		// Sorted so that list positions line up with optionImages and optionList, which are
		// indexed by the same position below.
		Collections.sort(checkInOptionList2, SortUtils.checkInOptionComparator);

		if (reportState == 1) {


			headerLayout.setVisibility(View.VISIBLE);

		} else {


			// When not reported, the default description and colour replace any reporter banner
			// set above.
			headerLayout.setVisibility(View.VISIBLE);
			descriptionView.setText(R.string.check_in_report_description);
			headerLayout.setBackgroundColor(getResources().getColor(R.color.check_in_details_color1));

		}

		commentEdit.setText(checkInComment);

		if (reportState == 1) {
			try {


				boolean check = false;
				// Only the first selected option counts. -1 means none is selected, so every
				// button shows unchecked.
				int currentPos = -1;
				for (int i = 0; i < checkInOptionList2.size(); i++) {
					if (checkInOptionList2.get(i).isSelected()) {
						check = true;
						currentPos = i;
						break;
					}
				}

				// currentPos must be a valid index into optionImages, and optionList entries are
				// marked by the same index.
				if (optionImages != null && optionImages.length > 0) {
					if (currentPos != -1) {
						optionImages[currentPos].setImageResource(R.mipmap.radio_btn_check);
						try {
							for (int i = 0; i < optionList.size(); i++) {
								if (i == currentPos) {
									optionList.get(i).setSelected(true);
								} else {
									optionList.get(i).setSelected(false);
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					for (int i = 0; i < optionImages.length; i++) {
						if (i != currentPos) {
							optionImages[i].setImageResource(R.mipmap.radio_btn_no_check);
						}
					}
				}

				// Submit is enabled only when the reported check-in has a selected option.
				if (check) {
					submitButton.setEnabled(true);
					submitButton.setTextColor(getResources().getColor(R.color.blue_text_color));
				} else {
					submitButton.setEnabled(false);
					submitButton.setTextColor(getResources().getColor(R.color.gray));
				}
				return;

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}


	public void handleCheckInDetail(String json) {
		long group_id = 0;
		try {
			JSONObject jsonObj = new JSONObject(json);

			jsonObj.getInt("result");
			group_id = jsonObj.getLong("group_id");


			// A response for another group, or one that arrives after the user left the group,
			// must not touch the lists.
			if (ChatActivity.currentGroup2 == null || ChatActivity.currentGroup2.getGroupId() != group_id || !Constants.isInGroup) {
				return;
			}

			JSONObject check_in = jsonObj.getJSONObject("check_in");
			check_in.getLong("check_in_id");
			String check_in_subject = check_in.getString("check_in_subject");

			long reported_member_num = check_in.getLong("reported_member_num");
			long unreported_member_num = check_in.getLong("unreported_member_num");
			long version = check_in.getLong("version");
			checkInStartTime = check_in.getLong("check_in_start_time");
			pendingTag = check_in.getString("check_in_sender_name");
			// Responses older than the newest applied version are ignored. An equal version is
			// applied again, so a repeated response still refreshes the list.
			if (version < latestVersion) {
				return;
			}
			latestVersion = version;
			JSONArray option_list = check_in.getJSONArray("check_in_options");
			updateTabBadges(reported_member_num, unreported_member_num);
			// displayList2 is the adapter's backing list, so it is rebuilt in place and never
			// replaced. Row 0 is always the header row with the subject, sender and start time.
			displayList2.clear();
			model.CheckInOption option = new model.CheckInOption();
			option.setSubject(check_in_subject);
			option.setHeader(true);
			// Message info is attached only when the entity was passed in, which happens only for
			// completeStatus 1.
			if (searchAdapter != null) {
				option.setMessageInfo(searchAdapter.getMessageInfo());
				option.setMessageDetail(searchAdapter.getMessageDetail());
				option.setHasMessage(true);
			}
			option.setStartTime(checkInStartTime);
			option.setSenderName(pendingTag);
			displayList2.add(option);

			List<model.CheckInOption> _option_list2 = new ArrayList<>();
			if (optionCache.size() > 0) {

				// Cached option lists not newer than this version are dropped, the rest are shown
				Iterator<String> keyIterator = optionCache.keySet().iterator();
				while (keyIterator.hasNext()) {
					String startStr = keyIterator.next();
					try {
						// A key that is not a number throws here, so its entry is kept but not
						// shown.
						long option_start = Long.parseLong(startStr);
						if (version >= option_start) {
							keyIterator.remove();
						} else {
							List<model.CheckInOption> _option_list1 = optionCache.get(startStr);
							// With several newer cached lists, _option_list2 ends up as the last
							// one the HashMap yields. Only whether it is empty matters below.
							_option_list2 = _option_list1;
							try {
								displayList2.addAll(_option_list1);
							} catch (Exception ex) {

							}
						}
					} catch (Exception ex) {

					}
				}

			}

			for (int i = 0; i < option_list.length(); ++i) {
				JSONObject key = option_list.getJSONObject(i);
				int check_in_option_id = key.getInt("check_in_option_id");
				String check_in_option = key.getString("check_in_option");
				int check_in_option_order = key.getInt("check_in_option_order");
				long option_reported_member_num_reported = key.getInt("option_reported_member_num");

				model.CheckInOption option2 = new model.CheckInOption();
				option2.setOptionName(check_in_option);
				option2.setOptionId(check_in_option_id);
				option2.setReportedMemberNum(option_reported_member_num_reported);
				option2.setOptionOrder(check_in_option_order);
				// optionById is refreshed for every server option either way, keyed by the id as a
				// string, e.g. "7".
				optionById.put("" + check_in_option_id, option2);

				// While a newer cached list is shown, server options only rename and reorder rows
				// already present, and options missing from those rows are not added. With no
				// cached list, every server option is appended.
				if (_option_list2.size() > 0) {

					boolean inList = false;
					try {
						for (int n = 0; n < displayList2.size(); n++) {
							if (displayList2.get(n).getOptionId() == check_in_option_id) {
								displayList2.get(n).setOptionName(check_in_option);
								displayList2.get(n).setOptionOrder(check_in_option_order);

								inList = true;
							}
							if (inList) {
								break;
							}
						}
					} catch (Exception ex) {

					}

				} else {
					displayList2.add(option2);
				}
			}

			// The adapter is created once over displayList2. Later calls only notify it, because
			// the same list object was changed.
			if (reportedAdapter != null) {
				reportedAdapter.notifyDataSetChanged();
			} else {

				reportedAdapter = new CheckInReportedOptionAdapter(displayList2, this);
				contactListView.setAdapter(reportedAdapter);
			}


		} catch (Exception ex) {
			DebugLog.log("jsmith", "Check in details jsonError=" + ex.toString());
		}
	}


	public void updateTabBadges(long reported_members, long unreported_members) {
		View tab1 = tabHost.getTabWidget().getChildAt(0);
		TextView textView1 = (TextView) tab1.findViewById(R.id.tv_new);
		if (textView1 != null) {
			// A negative count hides the badge; zero still shows "0".
			if (reported_members >= 0) {
				textView1.setText("" + reported_members);
				textView1.setVisibility(View.VISIBLE);
			} else {
				textView1.setText("");
				textView1.setVisibility(View.GONE);
			}
		}
		// checkInTime holds the unreported member count, not a time.
		checkInTime = unreported_members;

		// Index 1 is the unreported tab. Removing the third indicator for completeStatus 1 leaves
		// indexes 0 and 1 in place.
		View tab2 = tabHost.getTabWidget().getChildAt(1);
		TextView textView = (TextView) tab2.findViewById(R.id.tv_new);
		if (textView != null) {
			if (unreported_members >= 0) {
				textView.setText("" + unreported_members);
				textView.setVisibility(View.VISIBLE);
			} else {
				textView.setText("");
				textView.setVisibility(View.GONE);
			}
		}
	}

}
