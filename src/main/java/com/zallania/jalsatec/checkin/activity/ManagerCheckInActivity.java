/*
 * Runs a three-tab screen for one check-in. Tab one lists the options with their reported counts,
 * tab two pages, searches and multi-selects the unreported members, and tab three submits the
 * user's own choice and comment. onCreate calls initViews2 to find the views and build the tabs,
 * then initViews to build the handler and the option rows, then initListeners, and then requests
 * the details and the first member page. Replies are handled on checkInHandler, also named
 * handler, by msg.what. The request ids that NoticeSender returns let a handler drop any reply
 * whose msgSeq differs. listMode picks plain (0), selection (1), or the searched form of each (2,
 * 3).
 */
package com.zallania.jalsatec.checkin.activity;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import com.zallania.android.mobile_emergency.app.activity.sortlistview.PinyinHelper;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.SideBar;
import com.zallania.android.mobile_emergency.app.activity.MaxByteLengthEditText;
import com.zallania.jalsatec.checkin.adapter.CheckInReportedOptionAdapter;
import com.zallania.jalsatec.checkin.adapter.CheckInUnReportedAdapter;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.widget.pullToRefresh.CustomRefreshListView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import logging.Logger;
import model.CheckInEntity;
import model.CheckInOption;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.inputmethod.InputMethodManager;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.MeActivity;
import com.zallania.jalsatec.activity.main.MyiPassWebViewActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.GroupInfo2;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.OpenIntentUtils;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.jalsatec.utils.UUIDUtils;
import java.util.Iterator;
import logging.DebugLog;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.graphics.Rect;
import android.text.InputFilter;
import android.view.ViewTreeObserver;
import com.zallania.jalsatec.MyView.EmojiFilter;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.support.TextFileReader;
import survey.SurveyItem;
import java.io.File;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AdapterView;

public class ManagerCheckInActivity extends BaseTabActivity
{

    /**
     * Static keyboard state. The global layout listener added in onResume writes it. onBackPressed
     * and case 17 toggle the soft keyboard off only while it is false, and set it back to true
     * when they do.
     */
    public static boolean keyboardHidden = true;
    boolean layoutListenerAdded = false;
    /**
     * Static flag for leaving the screen. onCreate sets it false. onBackPressed, case 17 and the
     * OK buttons of the closed-check-in dialogs set it true. onResume finishes the activity
     * whenever it finds it true.
     */
    public static boolean exiting = true;
    /**
     * Static so that code outside this instance can post to the screen. initViews assigns it, and
     * onBackPressed, onResume and case 17 set it to null together with handler when the screen
     * goes away.
     */
    public static Handler checkInHandler;
    /**
     * Static. The action button fills it in selection mode with a JSON array of the chosen members
     * just before it starts MemberCheckInActivity. onDestroy sets it to null.
     */
    public static String cachedJson = "";

    RelativeLayout headerLayout;
    /**
     * Placeholder row that onCreate creates with checked set to true. In selection modes, case 6
     * inserts it at index 0 of unreportedMembers. Case 14, case 16 and the primary button remove
     * it when the list leaves those modes.
     */
    UserInfo reportEntity;
    ContentDialog confirmDialog;
    ContentDialog closeDialog;
    TextView searchingTextView;
    TextView backText;
    TextView submitButton;
    TextView closeButton;
    TextView alphaDialogText;
    TextView commentText;
    CustomRefreshListView refreshListView;
    ImageView backButton;
    SideBar sideBar;
    ImageView backImageView;
    EditText searchEditText;
    CheckInEntity checkInEntity;
    View loadingView;
    ImageView menuImageView;
    /**
     * Same array as imageArray: one radio image per row of optionList, in sorted order.
     * parseCheckInDetail indexes it by positions taken from its own sorted list, so both lists
     * must be sorted with the same comparator.
     */
    ImageView[] optionImages;
    TextView actionButton;
    TextView primaryButton;
    ListView contactListView;
    TextView tipText;
    ContentDialog loadingDialog;
    ContentDialog promptDialog;
    ContentDialog optionDialog;
    ContentDialog resultDialog;
    /**
     * Rebuilt with a new instance whenever the list source or mode changes. Each instance receives
     * the current search text, list, completeStatus, listMode and selectedMembers when it is
     * created, and case 6 later passes a new filter and mode through updateFilter.
     */
    CheckInUnReportedAdapter unreportedAdapter;
    TabHost tabHost;
    /**
     * Created once over displayList2 by handleCheckInDetail or case 7. After that, both only clear
     * and refill displayList2 and call notifyDataSetChanged.
     */
    CheckInReportedOptionAdapter reportedAdapter;
    TextView titleText;
    LinearLayout optionsLayout;
    TextView descriptionView;
    TextView statusText;
    MaxByteLengthEditText commentEdit;
    ScrollView scrollView;

    public List<ImageView> imageList = new ArrayList<>();

    int maxCount = 1000;
    /**
     * Holds the request id of the member-page requests sent by cases 8 and 9. When a case 6 reply
     * carries this id, the reply clears unreportedMemberMap before it adds its members.
     */
    int pageIndex = 0;
    int totalCount = 0;
    /**
     * Holds the request id, not a count, of the member-page requests sent from onCreate, case 14,
     * case 16 and the two mode buttons. Each of them copies the same id into activeRequestId.
     */
    int loadedCount = 0;

    LinkedHashMap<String, UserInfo> memberMap = new LinkedHashMap<>();
    List<UserInfo> memberList = new ArrayList<>();
    boolean isLoading = false;
    /**
     * Index of the selected tab, set by the tab listener: 0, 1 or 2. updateTabTextColors
     * highlights it, and case 7 schedules a list refresh only while it is 1.
     */
    int currentTab = 0;
    /**
     * check_in_report_state from the check-in JSON. Both parsers keep the header visible. Only a
     * value other than 1 replaces the description text and the background, and parseCheckInDetail
     * syncs the radio images only when it is 1.
     */
    int reportState = 0;
    int sortState = 0;
    String checkInSubject = "";
    /**
     * Id of the check-in shown. Every handler case compares incoming check_in_id values against it
     * before it acts, and each request built here sends it.
     */
    long checkInId = 0L;
    String checkInStatusJson = "";
    String checkInComment = "";
    /**
     * Set to true by either parser as soon as one option arrives with selected equal to 1. The
     * code never sets it back to false, so the reporter line stays possible once it has been seen.
     */
    boolean hasSelectedOption = false;

    /**
     * Rows of tab three, sorted with SortUtils.checkInOptionComparator before the views are built.
     * Row i matches imageArray[i], and the click listener keeps at most one row selected.
     */
    List<CheckInOption> optionList = new ArrayList<>();
    /**
     * Keys and values are both member id strings of members that case 7 reports as having
     * reported. Case 6 leaves out any member whose id is present here when it rebuilds the
     * unreported map.
     */
    Map<String, String> pinyinMap = new HashMap<>();
    /**
     * Option lists from case 7, keyed by the version number as a string. handleCheckInDetail drops
     * the entries whose version is at most the detail's version and shows the lists of the newer
     * ones.
     */
    Map<String, List<CheckInOption>> optionCache = new HashMap<>();
    /**
     * Start time from the detail reply, copied into the header row at index 0 of displayList2 by
     * handleCheckInDetail and case 7.
     */
    long checkInStartTime = 0L;
    /**
     * check_in_sender_name from the detail reply, set as the header row's sender.
     */
    String pendingTag = "";
    /**
     * Highest version applied so far. handleCheckInDetail ignores replies with a lower version (an
     * equal version passes), and case 7 redraws only when its version is strictly higher.
     */
    long latestVersion = 0L;
    /**
     * Option id string mapped to the option, filled from every detail reply. Case 7 takes names
     * and order from here, because its own option JSON is only used as a fallback.
     */
    HashMap<String, CheckInOption> optionById = new HashMap<>();
    List<CheckInOption> selectedOptions = new ArrayList<>();
    /**
     * Request id of the last sendCheckInSelectedStatus call from submitCheckIn. Case 5 takes its
     * first branch only for a reply carrying this id.
     */
    int optionSeq = 0;
    /**
     * Request id of the member-page request whose reply case 6 accepts. Each new page request
     * overwrites it, so a reply to an older request is dropped.
     */
    int activeRequestId = 0;
    /**
     * Case 5 runs its detail-refresh branch for a reply with this id. Case 3 sets it from
     * requestCheckInDetail, and closeButton2 sets it from sendCheckInClosedRequest.
     */
    int closeRequestId = 0;
    /**
     * Set before a refresh or load-more request in mode 0. Case 6 clears it, completes the refresh
     * and turns load-more off when the page holds fewer than pageSize members.
     */
    boolean isRefreshing = false;
    /**
     * Page length for member requests. Load-more asks again from 0 with pageSize plus the current
     * size: with 50 members shown, it asks for 100.
     */
    int pageSize = 50;
    /**
     * Intent extra, 0 by default. When it is 1, initViews2 hides the action button, drops the
     * third tab and reads the CheckInEntity extra, the close buttons send a restart request
     * instead of a close request, and only then does case 13 act.
     */
    int completeStatus = 0;
    /**
     * Counter that the search field's watcher increments on every edit. The messages for cases 14
     * and 19 carry it in arg1, and those cases act only while arg1 still equals it, so only the
     * newest edit gets processed.
     */
    int alphaIndex = 0;
    /**
     * Trimmed search text taken in case 14, or "" when there is no search. It is passed to each
     * new adapter and to every unreported-member search request.
     */
    String currentSection = "";
    /**
     * Members matching the search: first from the local filter in case 14, then replaced in place
     * by case 15. Case 7 removes members from it when they report.
     */
    List<UserInfo> searchResults = new ArrayList<>();
    /**
     * Holds the unreported-member count from updateTabBadges. The tab listener loads more for tab
     * two only while the list is shorter than both this value and pageSize.
     */
    long checkInTime = 0L;
    /**
     * Member chosen in case 12. submitCheckIn reads its id, name and the value of getMessageCount,
     * which holds member_type, when the selected-status reply comes back.
     */
    UserInfo currentPerson = null;
    /**
     * Lower-case letter mapped to the list position of the first member in that letter's run,
     * built by getPostions in case 6. The side bar reads it to jump through the list.
     */
    ConcurrentHashMap<String, Integer> alphaPositions = new ConcurrentHashMap<>();
    LinkedHashMap<String, UserInfo> searchMemberMap = new LinkedHashMap<>();
    /**
     * 0 is the plain paged list, 1 the selection list loaded in full, 2 the search started from 0,
     * and 3 the search started from 1. The adapters, the refresh handling and both buttons branch
     * on it.
     */
    int listMode = 0;
    String searchKeyword = "";

    /**
     * Builds a tab indicator and records its icon in imageList in creation order. The tab listener
     * relies on that order to reach indexes 0 to 2 as tabs one to three.
     */
    public View createTabView(String text, int img) {
        View view = LayoutInflater.from(this).inflate(R.layout.main_activity_tab_item, null);
        LinearLayout tab_parent = view.findViewById(R.id.lay_tab_parent);
        RelativeLayout tab = view.findViewById(R.id.lay_tab);
        ImageView imageView = view.findViewById(R.id.tab_img);
        TextView contact_tab_tip = view.findViewById(R.id.tv_new);
        TextView textView = view.findViewById(R.id.tab_tv);
        // lay_tab is returned as the indicator, so it must have no parent: Android refuses to add
        // a view that already has one, so the children of lay_tab_parent are removed first.
        tab_parent.removeAllViews();
        imageView.setImageResource(img);
        // The tv_new badge in the same layout is looked up again later by updateTabBadges through
        // the tab widget's children.
        imageList.add(imageView);
        textView.setText(text);
        return tab;
    }

    /**
     * Returns the upper-case first letter, or "#" for anything else. " bob" gives "B", "9x" gives
     * "#", and null or blank gives "#". Only ASCII letters match, so a name starting with a CJK
     * character gives "#".
     */
    private String getSectionLetter(String s) {
        if (s == null) {
            return "#";
        }
        if (s.trim().length() == 0) {
            return "#";
        }
        // The first character after lower-casing and trimming, so it can never be the space that
        // the pattern also allows.
        char c = s.toLowerCase().trim().substring(0, 1).charAt(0);//获取首字符
        Pattern pattern = Pattern.compile("^[A-Z a-z]{1}");
        Matcher matcher = pattern.matcher(c + "");
        // The single character either matches the one-character class or not, and a match is
        // returned upper-cased: "b" becomes "B".
        if (matcher.matches()) {
            return (c + "").toUpperCase();
        } else {
            return "#";
        }
    }

    /**
     * 获得索引列表
     */
    public ConcurrentHashMap<String, Integer> getPostions(List<UserInfo> entities) {
        // Walks the list once and records each run of names sharing a letter. For "Amy", "Ann",
        // "Bob" the result is {"a": 1, "b": 3}. If a letter comes back later, as in "Amy", "Bob",
        // "Al", the later run overwrites the earlier one, giving a: 3. A null list gives an empty
        // map.
        ConcurrentHashMap<String, Integer> alphaPostions = new ConcurrentHashMap<>();
        if (entities != null) {
            // A single space never equals a returned letter, so entry 0 always starts a run.
            String slast = " ";
            for (int i = 0; i < entities.size(); i++) {
                String name = entities.get(i).getUserName();
                String snow = getSectionLetter(name);
                if (i - 1 >= 0) {
                    slast = getSectionLetter(entities.get(i - 1).getUserName());
                }
                // A run starts wherever the letter differs from the previous entry's letter. The
                // previous letter is computed again for each entry.
                if (!slast.equals(snow)) {
                    Logger.d("lujingang", "alphaPostions.put=" + snow);
                    // The key is lower-cased because the side bar listener lower-cases the touched
                    // letter before the lookup. The value i + 1 matches the member's row once case
                    // 6 inserts reportEntity at index 0.
                    alphaPostions.put(snow.toLowerCase(), i + 1);
                }
            }
        }
        return alphaPostions;
    }

    /**
     * Returns a new LinkedHashMap whose order follows the lower-cased, trimmed
     * PinyinHelper.getPinYin of each user name. Keys and values are carried over unchanged.
     */
    public static LinkedHashMap<String, UserInfo> sortByName(Map<String, UserInfo> map) {
        List<Map.Entry<String, UserInfo>> list = new ArrayList<>(map.entrySet());
        // Collections.sort only uses the sign of the result, so -5 acts as any negative value. The
        // sort is stable, so entries with equal keys keep their input order.
        Collections.sort(list, new Comparator<Map.Entry<String, UserInfo>>() {
            @Override
            public int compare(Map.Entry<String, UserInfo> o1, Map.Entry<String, UserInfo> o2) {
                UserInfo grp1 = o1.getValue();
                UserInfo grp2 = o2.getValue();
                String name1 = PinyinHelper.getPinYin(grp1.getUserName()).trim().toLowerCase();
                String name2 = PinyinHelper.getPinYin(grp2.getUserName()).trim().toLowerCase();
                int result = name1.compareTo(name2);

                if (result == 0) {
                    return 0; // 相等
                } else if (result > 0) {
                    return 1;
                } else {
                    return -5;
                }

            }
        });
        // A LinkedHashMap keeps the sorted order when iterated, which a HashMap would not.
        LinkedHashMap<String, UserInfo> sortedMap = new LinkedHashMap<>();
        for (Map.Entry<String, UserInfo> entry : list) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        return sortedMap;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
	/**
	 * Last detail JSON received by case 1. The action button passes it to MemberCheckInActivity
	 * when reporting for the selected members.
	 */
	String checkInDetailsJson = "";
	ImageView backButton3;
	TextView closeButton2;
	ContentDialog progressDialog;
	ContentDialog reportDialog;
	ContentDialog submitDialog;
	/**
	 * Set only when completeStatus is 1, from the selectedCheckInMessageEntity extra. When it is
	 * present, the header row gets its end time and ender name and is marked ended.
	 */
	CheckInEntity searchAdapter;// options
	ImageView[] imageArray;
	int refreshCount = 0;
	List<CheckInOption> displayList = new ArrayList<>();
	/**
	 * True from onCreate until the first case 1 reply, and again after cases 8 and 9. While it is
	 * true, case 7 does not apply a report in place and requests full details instead.
	 */
	boolean isLoadingMore = false;
	/**
	 * Member id string mapped to the member, in arrival order. Case 6 rebuilds unreportedMembers
	 * from it, and case 7 removes ids from it as members report.
	 */
	LinkedHashMap<String, UserInfo> unreportedMemberMap = new LinkedHashMap<>();
	/**
	 * The list shown on tab two outside a search. In selection modes it also starts with the
	 * reportEntity placeholder.
	 */
	List<UserInfo> unreportedMembers = new ArrayList<>();
	/**
	 * Members picked in selection modes, by id string. It is handed to each adapter, and the
	 * action button is enabled only while it is not empty.
	 */
	LinkedHashMap<String, UserInfo> selectedMembers = new LinkedHashMap<>();
	long unreportedTotal = 0;
	
	/**
	 * Builds the dialogs and the message handler, reads the check-in from the
	 * checkInSelectedStatusJson extra into the tab three option rows, then renders an empty
	 * detail. It uses views that initViews2 found, so onCreate must call initViews2 first.
	 */
	public void initViews()
	{
		// Shown while a close request from the close buttons is pending, and dismissed by case 4
		// when the close comes back from this sender.
		closeDialog = new ContentDialog(this, R.layout.view_tips_loading2);
		closeDialog.setCancelable(true);
		closeDialog.setCanceledOnTouchOutside(true);
		
		// onCreate later replaces this dialog with a new one that it shows. Case 1 dismisses
		// whichever instance is current when details arrive.
		progressDialog = new ContentDialog(this, R.layout.view_tips_loading2);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);
		
		reportDialog = new ContentDialog(this, R.layout.view_tips_loading2);
		reportDialog.setCancelable(true);
		reportDialog.setCanceledOnTouchOutside(true);

		// The no-argument Handler binds to the Looper of the thread that creates it, which is the
		// main thread here because initViews runs from onCreate. So every case may touch views.
		checkInHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Cases that end with return skip super.handleMessage at the bottom, and cases
				// that break reach it.
				switch (msg.what) {
					// Detail reply. Both loading dialogs are closed first, so they do not stay up
					// if rendering throws inside handleCheckInDetail, whose own catch only logs.
					case 1: {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// Kept so the action button can pass the raw detail to
						// MemberCheckInActivity later.
						checkInDetailsJson = msg.getData().getString("jsonData");
						handleCheckInDetail(checkInDetailsJson);
						// Cleared after rendering so that case 7 applies later reports in place
						// instead of requesting the full detail again.
						isLoadingMore = false;
						break;
					}
					// Acts only when result is 1. It stores a type-101 message for the close once
					// per group, check-in and close id, updates the group's last message and
					// unread count, marks the check-in closed, and leaves if the closed check-in
					// is the one shown.
					case 2: { // check-in closed
						try {
							String jsonData = msg.getData().getString("jsonData");
							JSONObject payloadJson = new JSONObject(jsonData);
							int msgSeq = msg.getData().getInt("msgSeq");
							// Parse errors for any required key land in the empty catch at the
							// end, so a malformed payload does nothing.
							int result = payloadJson.getInt("result");
							long group_id = payloadJson.getLong("group_id");
							long group_id1 = payloadJson.getLong("group_id");
							long chk_id = payloadJson.getLong("check_in_id");
							long close_id = payloadJson.getLong("close_id");
							if (result == 1) {
								long sender_id = payloadJson.getLong("close_sender_user_id");
								String sender_alias = payloadJson.getString("close_sender_alias");
								long close_time = payloadJson.getLong("close_time");
								String chkSubject = payloadJson.getString("check_in_subject");
								String sender_name = payloadJson.getString("close_sender_name");

								MessageEntity chkCloseEntity = new MessageEntity();
								chkCloseEntity.setSenderName(sender_name);
								chkCloseEntity.setCheckInId(chk_id);
								chkCloseEntity.setSenderId(sender_id);
								// close_time is in milliseconds and stored in seconds: 5000
								// becomes 5.
								chkCloseEntity.setSendTime(close_time / 1000);
								chkCloseEntity.setCreateTime(close_time / 1000);
								chkCloseEntity.setContent(chkSubject);
								chkCloseEntity.setReadStatus((byte) 1);
								chkCloseEntity.setJsonData(jsonData);
								chkCloseEntity.setMessageType((byte) 101);
								chkCloseEntity.setGroupId(group_id);
								chkCloseEntity.setMessageId(close_id);

								// With sender type 0 and a non-empty alias, the entity is only
								// flagged as having one. With type 1, a non-empty alias and a
								// groupTypeMap entry of 0 for the group, the alias replaces the
								// sender name and is marked shown.
								if (chkCloseEntity.getSenderType() == 0 && sender_alias != null && !sender_alias.equals("")) {
									chkCloseEntity.setHasAlias(true);
								} else if (chkCloseEntity.getSenderType() == 1 && sender_alias != null && !sender_alias.equals("")
										&& NoticeGroupsActivity.groupTypeMap.get("" + group_id) != null
										&& NoticeGroupsActivity.groupTypeMap.get("" + group_id).byteValue() == 0) {
									chkCloseEntity.setSenderName(sender_alias);
									chkCloseEntity.setAliasShown(true);
								}

								boolean isGroupNotifyButtonPress = false;
								if (NoticeGroupsActivity.groupList != null) {
									for (GroupEntity temp : NoticeGroupsActivity.groupList) {
										if (group_id == temp.getGroupId()) {
											isGroupNotifyButtonPress = temp.isMute();
											break;
										}
									}
								}

								// The main screen gets message 33 with the entity before an
								// anonymous sender id is set to 0 just below, so it sees the
								// original id.
								if (MainActivity.mainHandler != null) {
									Message msg23 = new Message();
									msg23.what = 33;
									msg23.getData().putSerializable("messageEntity", chkCloseEntity);
									MainActivity.mainHandler.sendMessage(msg23);
								}

								// An anonymous close from someone other than Constants.shortNum is
								// stored with sender id 0.
								if (chkCloseEntity.getSenderId() != Constants.shortNum && chkCloseEntity.isAnonymous()) {
									chkCloseEntity.setSenderId(0);
								}

								MessageDao messageDao = new MessageDao();
								// The database check makes the insert, the last-message update and
								// the unread counting happen only once per close, even if the same
								// close arrives again.
								if (!messageDao.hasCloseMessage(group_id, chk_id, close_id)) {
									// With no chat screen in front and no chat handler, the
									// message is stored here. Otherwise it is passed to the chat
									// handler as message 10.
									if (!(Constants.mContext instanceof ChatActivity) && ChatActivity.chatHandler == null) {
										GroupEntity groupEntity = MainActivity.groupMap.get("" + chkCloseEntity.getGroupId());
										if (chkCloseEntity.getSenderId() != Constants.shortNum) {
											messageDao.insertMessage(chkCloseEntity, Constants.account);
											groupEntity = MainActivity.groupMap.get("" + chkCloseEntity.getGroupId());
											// The group's last message is replaced only by a newer
											// one. A group not loaded yet keeps its candidate in
											// pendingLastMessages under the same newer-wins rule.
											if (groupEntity != null) {
												MessageEntity lastMessage = groupEntity.getLastMessageEntity();
												if (lastMessage == null) {
													groupEntity.setLastMessageEntity(chkCloseEntity);
												} else if (lastMessage.getSendTime() < chkCloseEntity.getSendTime()) {
													groupEntity.setLastMessageEntity(chkCloseEntity);
												}
											} else {
												// Same newer-wins rule: a stored send time of 10 is
												// replaced by 12 but not by 9.
												MessageEntity lastMessage = MainActivity.pendingLastMessages.get("" + chkCloseEntity.getGroupId());
												if (lastMessage == null) {
													MainActivity.pendingLastMessages.put("" + chkCloseEntity.getGroupId(), chkCloseEntity);
												} else if (lastMessage.getSendTime() < chkCloseEntity.getSendTime()) {
													MainActivity.pendingLastMessages.put("" + chkCloseEntity.getGroupId(), chkCloseEntity);
												}
												DebugLog.log("appdebug", "GetMessage setLastMessageEntity groupEntity==null");
											}
											MainActivity.lastMessageMap.put("" + chkCloseEntity.getGroupId(), chkCloseEntity);

											// The per-group unread count lives in the
											// SharedPreferences file named after the account plus
											// "unread_info", keyed by the group id, starting from
											// 0. commit writes synchronously before the count is
											// used.
											if (Constants.mContext != null && (chkCloseEntity.getSenderId() != Constants.shortNum || chkCloseEntity.getMessageType() == 11)) {
												SharedPreferences creatGSP = Constants.mContext.getSharedPreferences(Constants.account + "unread_info", Context.MODE_PRIVATE);
												SharedPreferences.Editor editor = creatGSP.edit();
												int unread_count = creatGSP.getInt("" + chkCloseEntity.getGroupId(), 0) + 1;
												editor.putInt("" + chkCloseEntity.getGroupId(), unread_count);
												editor.commit();
												// In the background, the global unread count rises
												// in both branches, so the badge reset below
												// includes this close.
												if (BackgroundViewModel.isAppInBackground) {
													Constants.backgroundUnReadCount++;
												}
											} else if (BackgroundViewModel.isAppInBackground) {
												Constants.backgroundUnReadCount++;
											}
											if (Constants.mContext != null && Constants.isInGroup
													&& ChatActivity.currentGroup != null && chkCloseEntity.getGroupId() == ChatActivity.currentGroup.getGroupId()
													&& ChatActivity.chatHandler != null) {
												Message msg1 = new Message();
												msg1.what = 67;
												msg1.getData().putSerializable("messageEntity", chkCloseEntity);
												ChatActivity.chatHandler.sendMessage(msg1);
											}
											if (MainActivity.mainHandler != null) {
												MainActivity.mainHandler.sendEmptyMessage(30);
											}
											if (Constants.mContext instanceof NoticeGroupsActivity) {
												if (NoticeGroupsActivity.noticeHandler != null) {
													NoticeGroupsActivity.noticeHandler.sendEmptyMessage(3);
												}
											}
										}
									} else if (ChatActivity.chatHandler != null) {
										// The chat screen receives the entity under the key
										// "message" with what 10, instead of the "messageEntity"
										// key used for 67.
										Message msg1 = Message.obtain();
										Bundle b = new Bundle();
										b.putSerializable("message", chkCloseEntity);
										msg1.setData(b);
										msg1.what = 10;
										ChatActivity.chatHandler.sendMessage(msg1);
									}
									// Runs once per newly seen close, after either branch, so the
									// badge shows the updated count.
									if (BackgroundViewModel.isAppInBackground) {
										NoticeSender.resetBadge(Constants.mContext, Constants.backgroundUnReadCount);
									}
								}
								// Runs even for a duplicate close, so the stored check-in is
								// marked closed in any case. A failure is ignored.
								try {
									messageDao.updateCheckInClosed(group_id, chk_id);
								} catch (Exception e) {
								}

								// An open chat on the same group gets message 104 with both ids.
								if (Constants.mContext != null && Constants.isInGroup) {
									if (ChatActivity.currentGroup != null && ChatActivity.currentGroup.getGroupId() == group_id1 && ChatActivity.chatHandler != null) {
										Message msg1 = new Message();
										msg1.getData().putLong("check_in_id", chk_id);
										msg1.getData().putLong("group_id", group_id1);
										msg1.what = 104;
										ChatActivity.chatHandler.sendMessage(msg1);
									}
								}

								// Leaves only when the closed check-in is the one shown and it
								// belongs to the current group. The activity cleanup runs only
								// when this screen is the current context.
								if (checkInId == chk_id && ChatActivity.currentGroup != null && group_id1 == ChatActivity.currentGroup.getGroupId()) {
									if (Constants.mContext != null && Constants.mContext instanceof ManagerCheckInActivity) {
										// 退入到群
										for (int i = 0; i < Constants.activities.size(); i++) {
											// Finishes every tracked activity whose class is not
											// in the list, which includes this class. After a
											// removal the next entry shifts into index i, hence
											// the i-- below.
											if (!Constants.activities.get(i).getClass().getName().equals(MainActivity.class.getName())
													&& !Constants.activities.get(i).getClass().getName().equals(NoticeGroupsActivity.class.getName())
													&& !Constants.activities.get(i).getClass().getName().equals(MeActivity.class.getName())
													&& !Constants.activities.get(i).getClass().getName().equals(FastAlertActivity.class.getName())
													&& !Constants.activities.get(i).getClass().getName().equals(BusinessMainActivity.class.getName())
													&& !Constants.activities.get(i).getClass().getName().equals(ChatActivity.class.getName())
													&& !Constants.activities.get(i).getClass().getName().equals(ManagerCheckInActivity.class.getName())
													&& !Constants.activities.get(i).getClass().getName().equals(MyiPassWebViewActivity.class.getName())) {
												DebugLog.log("appdebug", "remove getClassName()" + Constants.activities.get(i).getClass().getName());
												if (!Constants.activities.get(i).isFinishing()) {
													Constants.activities.get(i).finish();
													Constants.activities.remove(i);
												} else {
													Constants.activities.remove(i);
												}
												i--;
											}
										}
									}
									// Goes through onBackPressed, so the static handlers are
									// cleared and the panic return path is honoured.
									ManagerCheckInActivity.this.onBackPressed();
								}
							}
						} catch (Exception e) {
						}
						break;
					}
					// Posted 100 ms after tab three is selected, so that its form starts at the
					// top.
					case 11: // info List
						if (scrollView != null) {
							scrollView.scrollTo(0, 0);
						}
						break;
					// Rebuilds tab two for the current search text. An empty field restores mode 0
					// or 1 and requests the first page. A non-empty field enters mode 2 or 3,
					// filters the current list locally, then clears it and asks for a server
					// search.
					case 14: // options reply list
						if (msg.arg1 == alphaIndex) { // 只接受最新的一个搜索内容
							// The text is read when the message runs, not when it was posted, so a
							// burst of edits searches the final text once.
							currentSection = searchEditText.getText().toString().trim();
							// Clearing the search maps 2 back to 0 and 3 back to 1.
							if (currentSection.equals("")) {
								if(listMode == 2 || listMode == 0) {
									listMode = 0;
								} else if(listMode == 3 || listMode == 1){
									listMode = 1;
								}

								// The placeholder row is dropped because mode 1 re-inserts it in
								// case 6 after the members arrive.
								unreportedMembers.remove(reportEntity);// 去掉以前的报告者
								if (unreportedAdapter != null) {
									unreportedAdapter.notifyDataSetChanged();
								}

								try {
									JSONObject obj = new JSONObject();
									obj.put("group_id", ChatActivity.currentGroup.getGroupId());
									obj.put("check_in_id", checkInId);
									obj.put("check_in_option_id", -1);// option empty
									obj.put("page_start", 0);
									// Selection modes send page_size -1 and the other modes send
									// pageSize. Case 8 sends -1 only for mode 1.
									if(listMode == 1 || listMode == 3) {
										obj.put("page_size", -1);
									} else {
										obj.put("page_size", pageSize);
									}
									
									// Both fields take the new request id, so case 6 accepts only
									// the reply to this request.
									loadedCount = NoticeSender.requestCheckInSelectedMembers(obj.toString());
									activeRequestId = loadedCount;
								} catch (Exception e) {
								}
								// In modes 1 and 3, every selection callback enables the action
								// button when selectedMembers is not empty and greys it out with
								// 0xFFCCCCCC when it is empty. In modes 0 and 2 the callbacks
								// change nothing.
								unreportedAdapter = new CheckInUnReportedAdapter(currentSection, unreportedMembers, ManagerCheckInActivity.this, completeStatus,listMode,selectedMembers, new CheckInUnReportedAdapter.SelectionListener() {
									@Override
									public void onItemSelected() {
										if(listMode == 1 || listMode == 3) {
											if(selectedMembers.size() == 0) {
												actionButton.setEnabled(false);
												actionButton.setTextColor(0xFFCCCCCC);
											} else {
												actionButton.setEnabled(true);
												actionButton.setTextColor(Color.rgb(2, 154, 228));
											}
										}
									}

									@Override
									public void onItemDeselected() {
										if(listMode == 1 || listMode == 3) {
											if(selectedMembers.size() == 0) {
												actionButton.setEnabled(false);
												actionButton.setTextColor(0xFFCCCCCC);
											} else {
												actionButton.setEnabled(true);
												actionButton.setTextColor(Color.rgb(2, 154, 228));
											}
										}
									}

									@Override
									public void onAllDeselected() {
										if(listMode == 1 || listMode == 3) {
											if(selectedMembers.size() == 0) {
												actionButton.setEnabled(false);
												actionButton.setTextColor(0xFFCCCCCC);
											} else {
												actionButton.setEnabled(true);
												actionButton.setTextColor(Color.rgb(2, 154, 228));
											}
										}
									}

									@Override
									public void onAllSelected() {
										if(listMode == 1 || listMode == 3) {
											if(selectedMembers.size() == 0) {
												actionButton.setEnabled(false);
												actionButton.setTextColor(0xFFCCCCCC);
											} else {
												actionButton.setEnabled(true);
												actionButton.setTextColor(Color.rgb(2, 154, 228));
											}
										}
									}
								});
								refreshListView.setAdapter(unreportedAdapter);
								
							} else {
								// A search from selection mode stays in selection mode as 3. The
								// adapter is built over searchResults instead of
								// unreportedMembers.
								if (listMode == 1 || listMode == 3) {
									listMode = 3;
									searchResults.clear();
									if (!currentSection.trim().equals("")) {
										// Case-insensitive substring match on the trimmed user
										// name: "an" matches "Ann" and "Dan".
										for (int iii = 0; iii < unreportedMembers.size(); iii++) {
											if (unreportedMembers.get(iii).getUserName().toLowerCase().trim().indexOf(currentSection.toLowerCase().trim()) >= 0) {
												searchResults.add(unreportedMembers.get(iii));
											}
										}
									}
									// Same button rule as above: modes 1 and 3 enable the action
									// button only while something is selected.
									unreportedAdapter = new CheckInUnReportedAdapter(currentSection, searchResults, ManagerCheckInActivity.this, completeStatus, listMode, selectedMembers, new CheckInUnReportedAdapter.SelectionListener() {
										@Override
										public void onItemSelected() {
											if(listMode == 1 || listMode == 3) {
												if(selectedMembers.size() == 0) {
													actionButton.setEnabled(false);
													actionButton.setTextColor(0xFFCCCCCC);
												} else {
													actionButton.setEnabled(true);
													actionButton.setTextColor(Color.rgb(2, 154, 228));
												}
											}
										}

										@Override
										public void onItemDeselected() {
											if(listMode == 1 || listMode == 3) {
												if(selectedMembers.size() == 0) {
													actionButton.setEnabled(false);
													actionButton.setTextColor(0xFFCCCCCC);
												} else {
													actionButton.setEnabled(true);
													actionButton.setTextColor(Color.rgb(2, 154, 228));
												}
											}
										}

										@Override
										public void onAllDeselected() {
											if(listMode == 1 || listMode == 3) {
												if(selectedMembers.size() == 0) {
													actionButton.setEnabled(false);
													actionButton.setTextColor(0xFFCCCCCC);
												} else {
													actionButton.setEnabled(true);
													actionButton.setTextColor(Color.rgb(2, 154, 228));
												}
											}
										}

										@Override
										public void onAllSelected() {
											if(listMode == 1 || listMode == 3) {
												if(selectedMembers.size() == 0) {
													actionButton.setEnabled(false);
													actionButton.setTextColor(0xFFCCCCCC);
												} else {
													actionButton.setEnabled(true);
													actionButton.setTextColor(Color.rgb(2, 154, 228));
												}
											}
										}
									});
									refreshListView.setAdapter(unreportedAdapter);
									
								} else if (listMode == 0) { // ALL mode
									// A search from the plain list becomes mode 2. When listMode
									// is already 2, neither branch runs and the existing adapter
									// stays.
									listMode = 2;
									searchResults.clear();
									if (!currentSection.trim().equals("")) {
										for (int iii = 0; iii < unreportedMembers.size(); iii++) {
											if (unreportedMembers.get(iii).getUserName().toLowerCase().trim().indexOf(currentSection.toLowerCase().trim()) >= 0) {
												searchResults.add(unreportedMembers.get(iii));
											}
										}
									}
									// Same button rule as above. In mode 2 the callbacks do
									// nothing.
									unreportedAdapter = new CheckInUnReportedAdapter(currentSection, searchResults, ManagerCheckInActivity.this, completeStatus, listMode, selectedMembers, new CheckInUnReportedAdapter.SelectionListener() {
										@Override
										public void onItemSelected() {
											if(listMode == 1 || listMode == 3) {
												if(selectedMembers.size() == 0) {
													actionButton.setEnabled(false);
													actionButton.setTextColor(0xFFCCCCCC);
												} else {
													actionButton.setEnabled(true);
													actionButton.setTextColor(Color.rgb(2, 154, 228));
												}
											}
										}

										@Override
										public void onItemDeselected() {
											if(listMode == 1 || listMode == 3) {
												if(selectedMembers.size() == 0) {
													actionButton.setEnabled(false);
													actionButton.setTextColor(0xFFCCCCCC);
												} else {
													actionButton.setEnabled(true);
													actionButton.setTextColor(Color.rgb(2, 154, 228));
												}
											}
										}

										@Override
										public void onAllDeselected() {
											if(listMode == 1 || listMode == 3) {
												if(selectedMembers.size() == 0) {
													actionButton.setEnabled(false);
													actionButton.setTextColor(0xFFCCCCCC);
												} else {
													actionButton.setEnabled(true);
													actionButton.setTextColor(Color.rgb(2, 154, 228));
												}
											}
										}

										@Override
										public void onAllSelected() {
											if(listMode == 1 || listMode == 3) {
												if(selectedMembers.size() == 0) {
													actionButton.setEnabled(false);
													actionButton.setTextColor(0xFFCCCCCC);
												} else {
													actionButton.setEnabled(true);
													actionButton.setTextColor(Color.rgb(2, 154, 228));
												}
											}
										}
									});
									refreshListView.setAdapter(unreportedAdapter);
								}
							
								// Defaults to true when the flag is absent. The posts of 14 in
								// this file all pass false, so the confirm dialog does not cover
								// typing.
								boolean isNeedShowDialog = msg.getData().getBoolean("isNeedShowDialog", true);
								if (confirmDialog != null && isNeedShowDialog) {
									confirmDialog.show();
								}
								
								// Runs after the local filter, so searchResults already holds
								// local matches when unreportedMembers is emptied.
								unreportedMembers.clear();
								unreportedMemberMap.clear();
								unreportedAdapter.setSearchKeyword(currentSection);
								unreportedAdapter.notifyDataSetChanged();

								// A server search from index 0 with pageSize. Case 15 replaces
								// searchResults with the result.
								long gid = ChatActivity.currentGroup.getGroupId();
								NoticeSender.searchUnreportedCheckInMembers(gid, checkInId, 0, pageSize, currentSection);
							}
						}
						break;
					// Acts only when completeStatus is 1. On result 1 for this check-in it
					// finishes the other tracked activities and leaves. On any other result it
					// shows the notice_str203 dialog.
					case 13: // First Report List
						if (completeStatus == 1) {
							try {
								String jsonData = msg.getData().getString("data");
								int msgSeq = msg.getData().getInt("msgSeq");
								JSONObject payloadJson = new JSONObject(jsonData);
								int result = payloadJson.getInt("result");
								if (result == 1) {
									JSONObject chkJson = payloadJson.getJSONObject("check_in");
									long chk_id = chkJson.getLong("check_in_id");
									// A reply for another check-in is ignored.
									if (chk_id == checkInId) {
										// 退入到群
										for (int i = 0; i < Constants.activities.size(); i++) {
											// Same exclusion list as in case 2, so this screen and
											// the chat screen survive. i-- re-reads the index
											// after a removal.
											if (!Constants.activities.get(i).getClass().getName().equals(MainActivity.class.getName())
													&& !Constants.activities.get(i).getClass().getName().equals(NoticeGroupsActivity.class.getName())
													&& !Constants.activities.get(i).getClass().getName().equals(MeActivity.class.getName())
													&& !Constants.activities.get(i).getClass().getName().equals(FastAlertActivity.class.getName())
													&& !Constants.activities.get(i).getClass().getName().equals(BusinessMainActivity.class.getName())
													&& !Constants.activities.get(i).getClass().getName().equals(ChatActivity.class.getName())
													&& !Constants.activities.get(i).getClass().getName().equals(ManagerCheckInActivity.class.getName())
													&& !Constants.activities.get(i).getClass().getName().equals(MyiPassWebViewActivity.class.getName())) {
												DebugLog.log("appdebug", "remove getClassName()" + Constants.activities.get(i).getClass().getName());
												if (!Constants.activities.get(i).isFinishing()) {
													Constants.activities.get(i).finish();
													Constants.activities.remove(i);
												} else {
													Constants.activities.remove(i);
												}
												i--;
											}
										}
										// Cleared before leaving so the chat screen no longer
										// treats a check-in as open.
										ChatActivity.isCheckInOpen = false;
										ManagerCheckInActivity.this.onBackPressed();
									}
								} else {
									// Any result other than 1 gets this one-button notice, which
									// only dismisses itself.
									MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ManagerCheckInActivity.this);
									builder.setMessage(R.string.notice_str203);
									builder.setTitle(R.string.dialog_title);
									builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									builder.setSingleButton(true);
									builder.create().show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						break;
					// Reached through message 0x11 from loadTipFile. It acts only while
					// reportDialog is showing, so a late file load after the dialog closed is
					// dropped.
					case 17: // send comment done
						if (reportDialog != null) {
							if (reportDialog.isShowing()) {
								reportDialog.dismiss();
								// Either a non-empty text read from the tip file, opened as a URL,
								// or the tip entity, opened in TipTypeActivity.
								String exploreUrl = msg.getData().getString("exploreUrl");
								GroupInfo2 tipTypeEntity = (GroupInfo2) msg.getData().getSerializable("tipTypeEntity");

								// The exit flags are set and the handlers nulled before anything
								// else, so replies arriving during the hand-off are no longer
								// processed here.
								ChatActivity.isCheckInOpen = false;
								ManagerCheckInActivity.exiting = true;
								if (!keyboardHidden) {
									keyboardHidden = true;
									InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); // hide/show the soft keyboard
									imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
								}
								// Both static names are cleared together, because loadTipFile and
								// other posts go through handler.
								checkInHandler = null;
								handler = null;
								// When the chat must be shown again, the stacked chat activities
								// are finished (i-- re-reads the shifted index) and a new
								// ChatActivity for currentGroup starts with
								// FLAG_ACTIVITY_NEW_TASK.
								if (ChatActivity.needReturnToChat) {
									if (ChatActivity.chatActivities.size() > 0) {
										for (int i = 0; i < ChatActivity.chatActivities.size(); i++) {
											try {
												if (!ChatActivity.chatActivities.get(i).isFinishing()) {
													ChatActivity.chatActivities.get(i).finish();
													ChatActivity.chatActivities.remove(i);
												} else {
													ChatActivity.chatActivities.remove(i);
												}
												i--;
											} catch (Exception e) {
											}
										}
									}
									Intent intent = new Intent();
									intent.setClass(ManagerCheckInActivity.this, ChatActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("groupEntity", ChatActivity.currentGroup);
									intent.putExtras(bundle);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									ManagerCheckInActivity.this.startActivity(intent);
								}

								// A non-empty text is parsed as a URI and opened in the system
								// browser. Otherwise the tip entity, with its bully type, opens
								// TipTypeActivity flagged as a check-in report.
								if (exploreUrl != null && !exploreUrl.equals("")) {
									Uri my_explore_Uri = Uri.parse(exploreUrl);
									OpenIntentUtils.openSysBrowser(ManagerCheckInActivity.this, my_explore_Uri);
								} else {
									if (tipTypeEntity != null) {
										Intent in_card = new Intent(ManagerCheckInActivity.this, TipTypeActivity.class);
										in_card.putExtra("tip", tipTypeEntity);
										in_card.putExtra("listType", tipTypeEntity.getBullyType());
										in_card.putExtra("isCheckInReport", true);
										startActivity(in_card);
									}
								}
								// Finishes even when neither target was opened.
								finish();
							}
						}
						break;
					// Member page reply. It is kept only for the current group and only when its
					// msgSeq equals activeRequestId. It then clears the loading views, rebuilds
					// unreportedMemberMap and unreportedMembers, and updates or creates the
					// adapter.
					case 6: { // unreported list
						try {
							String jsonData = msg.getData().getString("jsonData");
							int msgSeq = msg.getData().getInt("msgSeq");
							JSONObject payloadJson = new JSONObject(jsonData);
							int result = payloadJson.getInt("result");
							long group_id = payloadJson.getLong("group_id");
							if (ChatActivity.currentGroup != null && group_id == ChatActivity.currentGroup.getGroupId()) {
								// Replies to older requests are dropped after the group check, so
								// the loading view stays until the newest reply arrives.
								if (activeRequestId == msgSeq) {
									try {
										// Failures while hiding the loading views are only
										// printed, so the list is still rebuilt.
										if (loadingView != null) {
											loadingView.setVisibility(View.GONE);
										}
										if (confirmDialog != null) {
											if (confirmDialog.isShowing()) {
												confirmDialog.dismiss();
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									// Only replies for check_in_option_id -1, the value the page
									// requests send, fill the list.
									int option_id = payloadJson.getInt("check_in_option_id");
									// Page requests from cases 8 and 9 store their id in
									// pageIndex. Their reply starts the map from empty, while
									// other replies merge into the existing map.
									if (pageIndex != 0) {
										if (pageIndex == msgSeq) {
											unreportedMemberMap.clear();
										}
									}
									if (option_id == -1) {
										JSONArray memberList = payloadJson.getJSONArray("member_list");
										int memberCount = memberList.length();
										int page_start = payloadJson.getInt("page_start");
										for (int i = 0; i < memberList.length(); i++) {
											JSONObject memberJson = memberList.getJSONObject(i);
											long member_id = memberJson.getLong("member_id");
											long report_time = memberJson.getLong("report_time");
											String comment = memberJson.getString("comment");
											String member_name = memberJson.getString("member_name");
											int member_type = 0;
											if (memberJson.has("member_type")) {
												member_type = memberJson.getInt("member_type");
											} else {
												member_type = 0;
											}
											UserInfo member = new UserInfo();
											member.setUserId(member_id);
											member.setUserName(member_name);
											// member_type is kept through setMessageCount. The
											// action button and submitCheckIn read it back with
											// getMessageCount.
											member.setMessageCount(member_type);

											UserInfo lMember = unreportedMemberMap.get(member_id + "");
											// 已报告的成员不加入
											if (pinyinMap.get(member_id + "") == null) {
												// Members already seen reporting in case 7 are left
												// out. A repeated id replaces the value but keeps
												// its first position, as a LinkedHashMap does.
												unreportedMemberMap.put(member_id + "", member);
											}
										}
										// Completes a refresh started by load-more or case 18. A
										// page shorter than pageSize, for example 12 of 50, means
										// the end, so load-more is turned off.
										if (isRefreshing) {
											isRefreshing = false;
											if(refreshListView != null) {
												refreshListView.completeRefresh();
												if(memberCount < pageSize) {
													refreshListView.setLoadMoreEnable(false);
												}
											}
										}

										// The list is rebuilt from the whole map on every reply,
										// so a merged page shows earlier members too.
										unreportedMembers.clear();
										Iterator<String> it3 = unreportedMemberMap.keySet().iterator();
										int pos = -1;
										// insertion index for members sorted under "#"
										int hashPos = -1;
										while (it3.hasNext()) {
											String key = it3.next();
											UserInfo meb = unreportedMemberMap.get(key);
											// In modes 1 and 3, "#" names are gathered right after
											// the first lettered name. Map order Bob, 1x, Cy, 2z
											// becomes Bob, 1x, 2z, Cy, and a leading 1x, Bob, 2z
											// becomes 1x, 2z, Bob. Modes 0 and 2 keep map order.
											if(listMode != 0 && listMode != 2) {
												pos++;
												String headerStr = getSectionLetter(meb.getUserName());
												if (!headerStr.equals("#") && hashPos == -1) {
													unreportedMembers.add(meb);
													hashPos = pos;
												} else if (headerStr.equals("#")) {
													hashPos++;
													unreportedMembers.add(hashPos, meb);
												} else {
													unreportedMembers.add(meb);
												}
											} else {
												unreportedMembers.add(meb);
											}
										}
										
										// Positions are computed before the placeholder goes in at
										// index 0, which is why getPostions adds 1.
										if (listMode == 1 || listMode == 3) {
											alphaPositions = getPostions(unreportedMembers);
											unreportedMembers.add(0, reportEntity);
										}

										// An existing adapter only gets the new search text and
										// mode. A new one is created on the first reply.
										if (unreportedAdapter != null) {
											unreportedAdapter.updateFilter(currentSection,listMode);
											unreportedAdapter.notifyDataSetChanged();
										} else {
											unreportedAdapter = new CheckInUnReportedAdapter(currentSection, unreportedMembers, ManagerCheckInActivity.this, completeStatus,listMode,selectedMembers, new CheckInUnReportedAdapter.SelectionListener() {
												@Override
												public void onItemSelected() {
													if(listMode == 1 || listMode == 3) {
														if(selectedMembers.size() == 0) {
															actionButton.setEnabled(false);
															actionButton.setTextColor(0xFFCCCCCC);
														} else {
															actionButton.setEnabled(true);
															actionButton.setTextColor(Color.rgb(2, 154, 228));
														}
													}
												}

												@Override
												public void onItemDeselected() {
													if(listMode == 1 || listMode == 3) {
														if(selectedMembers.size() == 0) {
															actionButton.setEnabled(false);
															actionButton.setTextColor(0xFFCCCCCC);
														} else {
															actionButton.setEnabled(true);
															actionButton.setTextColor(Color.rgb(2, 154, 228));
														}
													}
												}

												@Override
												public void onAllDeselected() {
													if(listMode == 1 || listMode == 3) {
														if(selectedMembers.size() == 0) {
															actionButton.setEnabled(false);
															actionButton.setTextColor(0xFFCCCCCC);
														} else {
															actionButton.setEnabled(true);
															actionButton.setTextColor(Color.rgb(2, 154, 228));
														}
													}
												}

												@Override
												public void onAllSelected() {
													if(listMode == 1 || listMode == 3) {
														if(selectedMembers.size() == 0) {
															actionButton.setEnabled(false);
															actionButton.setTextColor(0xFFCCCCCC);
														} else {
															actionButton.setEnabled(true);
															actionButton.setTextColor(Color.rgb(2, 154, 228));
														}
													}
												}
											});
											refreshListView.setAdapter(unreportedAdapter);
										}
									}
								}
							}
						} catch (Exception e) {
							Logger.log("appdebug", "unreportlist res error=" + e.toString());
						}
						break;
					}
					// Reply to this user's own report. It is ignored for another check-in, another
					// group or outside a group. A failure closes reportDialog and explains. On
					// success the screen either loads the trigger report's tip file or leaves, and
					// otherwise asks for fresh details.
					case 3: { // I got the comment report
						String jsonData3 = msg.getData().getString("jsonData");
						long chk_id;
						try {
							int msgSeq = msg.getData().getInt("msgSeq");
							JSONObject payloadJson = new JSONObject(jsonData3);
							// result_desc is optional. When it is absent it stays "", which leads
							// to the generic failure dialog.
							int res = payloadJson.getInt("result");
							String result_desc = "";
							try {
								result_desc = payloadJson.getString("result_desc");
							} catch (Exception e) {
							}
							long group_id = payloadJson.getLong("group_id");
							JSONObject repJson = payloadJson.getJSONObject("report");
							chk_id = repJson.getLong("check_in_id");
							// break exits the switch, so super.handleMessage still runs. The
							// returns below skip it.
							if (chk_id != checkInId || !Constants.isInGroup) {
								break;
							}
							if (ChatActivity.currentGroup == null || ChatActivity.currentGroup.getGroupId() != group_id) {
								break;
							}
							if (res != 1) {
								if (reportDialog != null) {
									if (reportDialog.isShowing()) {
										reportDialog.dismiss();
									}
								}
								// For a closed check-in, the dialog cannot be cancelled, and its
								// OK leaves whichever activity is the current context.
								if (result_desc.equals("CHECK_IN_CLOSED")) {
									MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
									builder.setMessage(R.string.CheckIn_str2);
									builder.setTitle(R.string.dialog_title);
									builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											exiting = true;
											Context context = Constants.mContext;
											if (context instanceof ManagerCheckInActivity) {
												ManagerCheckInActivity.this.onBackPressed();
											} else {
												((Activity) context).finish();
											}
										}
									});
									builder.setSingleButton(true);
									Dialog dialog = builder.create();
									dialog.setCancelable(false);
									dialog.show();
									return;
								}
								// A repeated report only gets a notice, and the screen stays.
								if (result_desc.equals("CHECK_IN_REPEATED_REPORT")) {
									MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
									builder.setMessage(R.string.MemberCheckInActivity_str6);
									builder.setTitle(R.string.dialog_title);
									builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									builder.setSingleButton(true);
									builder.create().show();
									return;
								}
								// Any other failure falls through to this generic one-button
								// notice.
								MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ManagerCheckInActivity.this);
								builder.setMessage(R.string.MemberCheckInActivity_str4);
								builder.setTitle(R.string.dialog_title);
								builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								builder.setSingleButton(true);
								builder.create().show();
								return;
							}
							// The success path applies only while this screen is the current
							// context and the report dialog is up. Otherwise it falls through to
							// the detail request after the try.
							if (Constants.mContext != null && Constants.mContext instanceof ManagerCheckInActivity) {
								if (reportDialog != null && reportDialog.isShowing()) {
									// A trigger_report makes the screen fetch the tip file first.
									// The dialog stays open so that case 17 can check it and
									// finish.
									if (payloadJson.has("trigger_report")) {
										JSONObject triggerReport = payloadJson.getJSONObject("trigger_report");
										String tip_type = triggerReport.getString("report_type");
										String tip_file = triggerReport.getString("file_name");
										String file_url = triggerReport.getString("file_url");
										long timestamp = triggerReport.getLong("timestamp");
										int bully_type = triggerReport.getInt("bully_type");
										long id = payloadJson.getLong("report_id");
										long assigned_check_in_id = repJson.getLong("check_in_id");
										long option_id = repJson.getLong("check_in_option_id");
										GroupInfo2 tipTypeEntity = new GroupInfo2();
										tipTypeEntity.setReportType(tip_type);
										tipTypeEntity.setFileUrl(file_url);
										tipTypeEntity.setCoverUrl(file_url);
										tipTypeEntity.setFileName(tip_file);
										tipTypeEntity.setBullyType((byte)bully_type);
										tipTypeEntity.setTimestamp(timestamp);
										tipTypeEntity.setCheckInId(assigned_check_in_id);
										tipTypeEntity.setCheckInOptionId(option_id);
										tipTypeEntity.setReportId(id);
										// loadTipFile works on a new thread and posts 0x11 back,
										// which case 17 handles.
										loadTipFile(tip_type, tip_file, tipTypeEntity);
										break;
									}
									// Without a trigger report, a successful report simply closes
									// the dialog and leaves.
									reportDialog.dismiss();
									onBackPressed();
									break;
								}
							}
						} catch (Exception e) {
							Logger.log("appdebug","memberCheckInActivity error=" + e.toString());
							break;
						}
						// Reached only when the success path did not break. The detail reply comes
						// to case 5 under closeRequestId and refreshes the comment and options.
						try {
							JSONObject obj2 = new JSONObject();
							obj2.put("group_id", ChatActivity.currentGroup.getGroupId());
							obj2.put("check_in_id", chk_id);
							closeRequestId = NoticeSender.requestCheckInDetail(obj2.toString());
						} catch (Exception e) {
						}
						break;
					}
					// Close report for a check-in in any group. It stores a type-101 message once
					// per close, except for a close sent from this very device, updates unread
					// counts and chat, marks the check-in closed, and, for the check-in shown,
					// finishes activities and leaves.
					case 4: { // Check-in close report
						String jsonData4 = msg.getData().getString("jsonData");
						try {
							JSONObject payloadJson = new JSONObject(jsonData4);
							int msgSeq = msg.getData().getInt("msgSeq");

							long group_id = payloadJson.getLong("group_id");
							long group_id1 = payloadJson.getLong("group_id");
							long chk_id = payloadJson.getLong("check_in_id");
							long close_id = payloadJson.getLong("close_id");
							long sender_id = payloadJson.getLong("close_sender_user_id");
							String sender_alias = payloadJson.getString("close_sender_alias");
							long close_time = payloadJson.getLong("close_time");
							String chkSubject = payloadJson.getString("check_in_subject");
							String sender_name = payloadJson.getString("close_sender_name");
							// device_uuid is optional. A missing value stays "" and so never
							// matches this device's UUID below.
							String device_uuid = "";
							try {
								device_uuid = payloadJson.getString("device_uuid");
							} catch (Exception e) {
							}

							MessageEntity chkCloseEntity = new MessageEntity();
							chkCloseEntity.setSenderName(sender_name);
							chkCloseEntity.setCheckInId(checkInId);
							chkCloseEntity.setSenderId(sender_id);
							chkCloseEntity.setSendTime(close_time / 1000);
							chkCloseEntity.setCreateTime(close_time / 1000);
							chkCloseEntity.setContent(chkSubject);
							chkCloseEntity.setReadStatus((byte) 1);
							chkCloseEntity.setJsonData(jsonData4);
							chkCloseEntity.setMessageType((byte) 101);
							chkCloseEntity.setGroupId(group_id);
							chkCloseEntity.setDeviceUuid(device_uuid);
							chkCloseEntity.setMessageId(close_id);

							if (chkCloseEntity.getSenderType() == 0 && sender_alias != null && !sender_alias.equals("")) {
								chkCloseEntity.setHasAlias(true);
							} else if (chkCloseEntity.getSenderType() == 1 && sender_alias != null && !sender_alias.equals("")
									&& NoticeGroupsActivity.groupTypeMap.get("" + group_id) != null
									&& NoticeGroupsActivity.groupTypeMap.get("" + group_id).byteValue() == 0) {
								chkCloseEntity.setSenderName(sender_alias);
								chkCloseEntity.setAliasShown(true);
							}
							
							boolean isGroupNotifyButtonPress = false;
							if (NoticeGroupsActivity.groupList != null) {
								for (GroupEntity temp : NoticeGroupsActivity.groupList) {
									if (group_id == temp.getGroupId()) {
										isGroupNotifyButtonPress = temp.isMute();
										break;
									}
								}
							}
							// Sound is wanted for closes from others in groups that are not muted.
							// The mute flag comes from the matching entry in
							// NoticeGroupsActivity.groupList.
							boolean isNeedPlaySound = false;
							if (chkCloseEntity.getSenderId() != Constants.shortNum && isGroupNotifyButtonPress == false) {
								isNeedPlaySound = true;
							}
							
							// As in case 2, the main screen gets message 33 before an anonymous id
							// is set to 0.
							if (MainActivity.mainHandler != null) {
								Message msg23 = new Message();
								msg23.what = 33;
								msg23.getData().putSerializable("messageEntity", chkCloseEntity);
								MainActivity.mainHandler.sendMessage(msg23);
							}

							if (chkCloseEntity.getSenderId() != Constants.shortNum && chkCloseEntity.isAnonymous()) {
								chkCloseEntity.setSenderId(0);
							}

							MessageDao messageDao = new MessageDao();
							// Stored only when not seen before and either sent by someone else, or
							// sent by Constants.shortNum from a device whose UUID differs from
							// this one.
							if (!messageDao.hasCloseMessage(group_id, chk_id, close_id)
									&& (chkCloseEntity.getSenderId() != Constants.shortNum || chkCloseEntity.getSenderId() == Constants.shortNum
									&& !chkCloseEntity.getDeviceUuid().equals(UUIDUtils.getDeviceUUID(Constants.mContext)))) {
								// As in case 2: with no chat in front the message is stored and
								// counted here. Otherwise it goes to the chat handler as message
								// 10.
								if (!(Constants.mContext instanceof ChatActivity) && ChatActivity.chatHandler == null) {
									GroupEntity groupEntity = MainActivity.groupMap.get("" + chkCloseEntity.getGroupId());
									if (chkCloseEntity.getSenderId() != Constants.shortNum || chkCloseEntity.getSenderId() == Constants.shortNum
											&& !chkCloseEntity.getDeviceUuid().equals(UUIDUtils.getDeviceUUID(Constants.mContext))) {
										messageDao.insertMessage(chkCloseEntity, Constants.account);
										groupEntity = MainActivity.groupMap.get("" + chkCloseEntity.getGroupId());
										if (groupEntity != null) {
											MessageEntity lastMessage = groupEntity.getLastMessageEntity();
											if (lastMessage == null) {
												groupEntity.setLastMessageEntity(chkCloseEntity);
											} else {
												if (lastMessage.getSendTime() < chkCloseEntity.getSendTime()) {
													groupEntity.setLastMessageEntity(chkCloseEntity);
												}
											}
										} else {
											MessageEntity lastMessage = MainActivity.pendingLastMessages.get("" + chkCloseEntity.getGroupId());
											if (lastMessage == null) {
												MainActivity.pendingLastMessages.put("" + chkCloseEntity.getGroupId(), chkCloseEntity);
											} else {
												if (lastMessage.getSendTime() < chkCloseEntity.getSendTime()) {
													MainActivity.pendingLastMessages.put("" + chkCloseEntity.getGroupId(), chkCloseEntity);
												}
											}
											DebugLog.log("appdebug", "GetMessage setLastMessageEntity groupEntity==null");
										}
										MainActivity.lastMessageMap.put("" + chkCloseEntity.getGroupId(), chkCloseEntity);

										// Same per-group unread file and key as in case 2: the
										// count goes from its stored value, or 0, up by one.
										if (Constants.mContext != null && (chkCloseEntity.getSenderId() != Constants.shortNum || chkCloseEntity.getMessageType() == 11)) {
											SharedPreferences creatGSP = Constants.mContext.getSharedPreferences(Constants.account + "unread_info", Context.MODE_PRIVATE);
											SharedPreferences.Editor editor = creatGSP.edit();
											int unread_count = creatGSP.getInt("" + chkCloseEntity.getGroupId(), 0);
											unread_count = unread_count + 1;
											editor.putInt("" + chkCloseEntity.getGroupId(), unread_count);

											editor.commit();

											if (BackgroundViewModel.isAppInBackground) {
												Constants.backgroundUnReadCount = Constants.backgroundUnReadCount + 1;
											}
										} else {
											if (BackgroundViewModel.isAppInBackground) {
												Constants.backgroundUnReadCount = Constants.backgroundUnReadCount + 1;
											}
										}
										if (Constants.mContext != null && Constants.isInGroup) {
											if (ChatActivity.currentGroup != null && chkCloseEntity.getGroupId() == ChatActivity.currentGroup.getGroupId()) {
												if (ChatActivity.chatHandler != null) {
													Message msg1 = new Message();
													msg1.what = 67;
													msg1.getData().putSerializable("messageEntity", chkCloseEntity);
													ChatActivity.chatHandler.sendMessage(msg1);
												}
											}
										}
										if (MainActivity.mainHandler != null) {
											MainActivity.mainHandler.sendEmptyMessage(30);
										}

										if (Constants.mContext instanceof NoticeGroupsActivity) {
											if (NoticeGroupsActivity.noticeHandler != null) {
												NoticeGroupsActivity.noticeHandler.sendEmptyMessage(3);
											}
										}
									}
								} else if (ChatActivity.chatHandler != null) {
									Message msg1 = Message.obtain();
									Bundle b = new Bundle();
									b.putSerializable("message", chkCloseEntity);
									msg1.setData(b);
									msg1.what = 10;
									ChatActivity.chatHandler.sendMessage(msg1);
								}

								// The badge is reset only for newly stored closes while the app is
								// in the background.
								if (BackgroundViewModel.isAppInBackground) {
									NoticeSender.resetBadge(Constants.mContext, Constants.backgroundUnReadCount);
								}
							}
							// Runs for every close, stored or not, and failures are ignored.
							try {
								messageDao.updateCheckInClosed(group_id, chk_id);
							} catch (Exception e) {
							}

							if (Constants.mContext != null && Constants.isInGroup) {
								if (ChatActivity.currentGroup != null && ChatActivity.currentGroup.getGroupId() == group_id1 && ChatActivity.chatHandler != null) {
									Message msg1 = new Message();
									msg1.getData().putLong("check_in_id", chk_id);
									msg1.getData().putLong("group_id", group_id1);
									msg1.what = 104;
									ChatActivity.chatHandler.sendMessage(msg1);
								}
							}

							// For the check-in shown in the current group, the close notice goes
							// to the main screen one second later and this screen leaves. For any
							// other check-in, the notice is sent at once and the screen stays.
							if (checkInId == chk_id && ChatActivity.currentGroup != null && group_id1 == ChatActivity.currentGroup.getGroupId()) {
								// Only closes by others post message 95, with the sound flag
								// computed above.
								if (MainActivity.mainHandler != null && chkCloseEntity.getSenderId() != Constants.shortNum) {
									Message msg1 = new Message();
									msg1.getData().putSerializable("checkInCloseMessageEntity", chkCloseEntity);
									msg1.getData().putBoolean("isNeedPlaySound", isNeedPlaySound);
									msg1.what = 95;
									MainActivity.mainHandler.sendMessageDelayed(msg1, 1000);
								}
								// When this user closed it, the pending close dialog is dismissed
								// and the check-in marked not open.
								if (sender_id == Constants.shortNum) {
									try {
										if (closeDialog != null && closeDialog.isShowing()) {
											closeDialog.dismiss();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									ChatActivity.isCheckInOpen = false;
									// 退入到群
									for (int i = 0; i < Constants.activities.size(); i++) {
										// Here CheckInListActivity is not exempt, so it is
										// finished too. The other branch keeps it. Both branches
										// finish tracked instances of this class.
										if (!Constants.activities.get(i).getClass().getName().equals(MainActivity.class.getName())
												&& !Constants.activities.get(i).getClass().getName().equals(NoticeGroupsActivity.class.getName())
												&& !Constants.activities.get(i).getClass().getName().equals(MeActivity.class.getName())
												&& !Constants.activities.get(i).getClass().getName().equals(FastAlertActivity.class.getName())
												&& !Constants.activities.get(i).getClass().getName().equals(BusinessMainActivity.class.getName())
												&& !Constants.activities.get(i).getClass().getName().equals(ChatActivity.class.getName())
												&& !Constants.activities.get(i).getClass().getName().equals(MyiPassWebViewActivity.class.getName())) {
											DebugLog.log("appdebug", "remove getClassName()" + Constants.activities.get(i).getClass().getName());
											if (!Constants.activities.get(i).isFinishing()) {
												Constants.activities.get(i).finish();
												Constants.activities.remove(i);
											} else {
												Constants.activities.remove(i);
											}
											i--;
										}
									}
								} else {
									// A close by someone else keeps CheckInListActivity open and
									// finishes the rest outside the exempt list.
									for (int i = 0; i < Constants.activities.size(); i++) {
										if (!Constants.activities.get(i).getClass().getName().equals(MainActivity.class.getName())
												&& !Constants.activities.get(i).getClass().getName().equals(NoticeGroupsActivity.class.getName())
												&& !Constants.activities.get(i).getClass().getName().equals(MeActivity.class.getName())
												&& !Constants.activities.get(i).getClass().getName().equals(FastAlertActivity.class.getName())
												&& !Constants.activities.get(i).getClass().getName().equals(BusinessMainActivity.class.getName())
												&& !Constants.activities.get(i).getClass().getName().equals(ChatActivity.class.getName())
												&& !Constants.activities.get(i).getClass().getName().equals(CheckInListActivity.class.getName())
												&& !Constants.activities.get(i).getClass().getName().equals(MyiPassWebViewActivity.class.getName())) {
											DebugLog.log("appdebug", "remove getClassName()" + Constants.activities.get(i).getClass().getName());
											if (!Constants.activities.get(i).isFinishing()) {
												Constants.activities.get(i).finish();
												Constants.activities.remove(i);
											} else {
												Constants.activities.remove(i);
											}
											i--;
										}
									}
								}
								// Leaves through onBackPressed in both branches, after the
								// activity list is pruned.
								ManagerCheckInActivity.this.onBackPressed();
							} else {
								if (MainActivity.mainHandler != null && chkCloseEntity.getSenderId() != Constants.shortNum) {
									Message msg1 = new Message();
									msg1.getData().putSerializable("checkInCloseMessageEntity", chkCloseEntity);
									msg1.getData().putBoolean("isNeedPlaySound", isNeedPlaySound);
									msg1.what = 95;
									MainActivity.mainHandler.sendMessage(msg1);
								}
							}
						} catch (Exception e) {
						}
						break;
					}
					// Handles two request kinds told apart by msgSeq: the selected-status reply
					// for submitCheckIn (optionSeq), and the detail refresh sent after a report or
					// close (closeRequestId).
					case 5: { // option selected or check-in info response
						// Dismissed for any reply of this kind, even one that matches neither id.
						if (reportDialog != null && reportDialog.isShowing()) {
							reportDialog.dismiss();
						}
						try {
							String jsonData = msg.getData().getString("jsonData");
							int msgSeq = msg.getData().getInt("msgSeq");
							JSONObject payloadJson = new JSONObject(jsonData);
							int result = payloadJson.getInt("result");
							long group_id = payloadJson.getLong("group_id");
							// The selected-status branch is checked first, so if both ids were
							// ever equal this branch would win.
							if (optionSeq == msgSeq) {
								// Runs only while loadingDialog is showing. A reply after the
								// dialog is gone is ignored.
								if (loadingDialog != null && loadingDialog.isShowing()) {
									loadingDialog.dismiss();
									if (result == 1) {
										// Only the id is taken here. The whole JSON goes to
										// submitCheckIn, which reads result and opens the member
										// report.
										long chk_id = payloadJson.getJSONObject("check_in").getLong("check_in_id");
										if (currentPerson != null) {
											// The non-empty JSON makes submitCheckIn take its
											// second phase. The user id argument is not used
											// there.
											submitCheckIn(jsonData, chk_id, Constants.shortNum);
										}
									} else {
										// Failures are shown only for the current group: a closed
										// check-in gets the non-cancelable leaving dialog, and
										// anything else a notice while this screen is in front.
										String result_desc = "";
										try {
											result_desc = payloadJson.getString("result_desc");
										} catch (Exception e) {
										}
										if (ChatActivity.currentGroup != null && group_id == ChatActivity.currentGroup.getGroupId()) {
											// The OK button leaves this screen, or finishes
											// whichever activity is the current context.
											if (result_desc.equals("CHECK_IN_CLOSED")) {
												MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
												builder.setMessage(R.string.CheckIn_str2);
												builder.setTitle(R.string.dialog_title);
												builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
														exiting = true;
														Context context = Constants.mContext;
														if (context instanceof ManagerCheckInActivity) {
															ManagerCheckInActivity.this.onBackPressed();
														} else {
															((Activity) context).finish();
														}
													}
												});
												builder.setSingleButton(true);
												Dialog dialog = builder.create();
												dialog.setCancelable(false);
												dialog.show();
											} else {
												// The generic notice appears only while this screen
												// is the current context.
												if (Constants.mContext != null && Constants.mContext instanceof ManagerCheckInActivity) {
													MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ManagerCheckInActivity.this);
													builder.setMessage(R.string.notice_str203);
													builder.setTitle(R.string.dialog_title);
													builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															dialog.dismiss();
														}
													});
													builder.setSingleButton(true);
													builder.create().show();
												}
											}
										}
									}
								}
							} else if (closeRequestId == msgSeq) {
								if (result == 1) {
									if (ChatActivity.currentGroup != null && group_id == ChatActivity.currentGroup.getGroupId()) {
										JSONObject chkJson = payloadJson.getJSONObject("check_in");
										long chk_id = chkJson.getLong("check_in_id");
										String comment = "";
										try {
											comment = chkJson.getString("comment");
										} catch (Exception e) {
										}
										JSONArray optionsJsonArr = chkJson.getJSONArray("check_in_option_list");

										MessageDao messageDao = new MessageDao();
										// The stored JSON is updated only when one exists and is
										// not empty. Errors leave it untouched.
										String jsonData2 = messageDao.getCheckInJson(group_id, chk_id);
										if (jsonData2 != null && !jsonData2.equals("")) {
											try {
												JSONObject jsonObj = new JSONObject(jsonData2);
												// Only comment and check_in_option_list are
												// replaced. The other stored keys stay.
												jsonObj.put("comment", comment);
												jsonObj.put("check_in_option_list", optionsJsonArr);

												messageDao.updateCheckInJson(group_id, chk_id, jsonObj.toString());
												if (ChatActivity.chatHandler != null) {
													Message msg2 = new Message();
													// The chat screen receives the merged JSON, not the
													// raw reply.
													msg2.what = 105;
													msg2.getData().putLong("check_in_id", chk_id);
													msg2.getData().putLong("group_id", group_id);
													msg2.getData().putString("check_in_json_data", jsonObj.toString());
													ChatActivity.chatHandler.sendMessage(msg2);
												}
											} catch (Exception e) {
											}
										}

										// Re-parsed only while in the group and not finishing, so
										// a closing screen does not update views.
										if (Constants.isInGroup && ChatActivity.currentGroup != null && group_id == ChatActivity.currentGroup.getGroupId() && !isFinishing()) {
											parseCheckInDetail(jsonData);
										}
									}
								} else {
									String result_desc = "";
									try {
										result_desc = payloadJson.getString("result_desc");
									} catch (Exception e) {
									}
									if (ChatActivity.currentGroup != null && group_id == ChatActivity.currentGroup.getGroupId()) {
										if (result_desc.equals("CHECK_IN_CLOSED")) {
											MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
											builder.setMessage(R.string.CheckIn_str2);
											builder.setTitle(R.string.dialog_title);
											builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													exiting = true;
													Context context = Constants.mContext;
													if (context instanceof ManagerCheckInActivity) {
														ManagerCheckInActivity.this.onBackPressed();
													} else {
														((Activity) context).finish();
													}
												}
											});
											builder.setSingleButton(true);
											Dialog dialog = builder.create();
											dialog.setCancelable(false);
											dialog.show();
										} else {
											if (Constants.mContext != null && Constants.mContext instanceof ManagerCheckInActivity) {
												MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ManagerCheckInActivity.this);
												builder.setMessage(R.string.notice_str203);
												builder.setTitle(R.string.dialog_title);
												builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
													}
												});
												builder.setSingleButton(true);
												builder.create().show();
											}
										}
									}
								}
							}
						} catch (Exception e) {
						}
						break;
					}
					// A member reported. The report is applied in place unless details are still
					// loading: option counts are cached by version, and the newest version updates
					// badges and options and removes the reporters from every unreported list and
					// the selection. While loading, a full detail request is sent instead.
					case 7: { // a member reported
						long chk_id;
						try {
							String jsonData = msg.getData().getString("jsonData");
							JSONObject payloadJson = new JSONObject(jsonData);
							long group_id = payloadJson.getLong("group_id");
							long reported_member_num = payloadJson.getLong("reported_member_num");
							long unreported_member_num = payloadJson.getLong("unreported_member_num");
							long version = payloadJson.getLong("version");
							JSONObject repJson = payloadJson.getJSONObject("report");
							chk_id = repJson.getLong("check_in_id");
							// These reads only check that the keys are present. A missing key
							// throws, and the catch logs and breaks.
							repJson.getLong("check_in_option_id");
							repJson.getString("comment");
							repJson.getLong("report_time");
							JSONObject memberJson = payloadJson.getJSONObject("member");
							memberJson.getString("member_name");
							// report_users is optional. Each entry becomes a UserInfo with
							// member_type in the message count, which is 0 when absent.
							List<UserInfo> reportUsers = new ArrayList<>();
							if (memberJson.has("report_users")) {
								JSONArray usersJsonArr = memberJson.getJSONArray("report_users");
								for (int i = 0; i < usersJsonArr.length(); i++) {
									JSONObject userJson = usersJsonArr.getJSONObject(i);
									String name = userJson.getString("name");
									long id = userJson.getLong("id");
									int member_type = userJson.has("member_type") ? userJson.getInt("member_type") : 0;
									UserInfo member = new UserInfo();
									member.setUserName(name);
									member.setUserId(id);
									member.setMessageCount(member_type);
									reportUsers.add(member);
								}
							}
							// Replies for another group, outside a group, or for another check-in
							// stop here without any request.
							if (ChatActivity.currentGroup == null || ChatActivity.currentGroup.getGroupId() != group_id) {
								break;
							}
							boolean isInGroup = Constants.isInGroup;
							if (!isInGroup) {
								break;
							}
							if (chk_id != checkInId) {
								break;
							}
							// isInGroup is known to be true here, so this runs when details are
							// not loading or the activity is finishing.
							if (!isLoadingMore || !isInGroup || isFinishing()) {
								JSONArray optionsJsonArr = payloadJson.getJSONArray("check_in_options");
								List<CheckInOption> options = new ArrayList<>();
								for (int i = 0; i < optionsJsonArr.length(); i++) {
									JSONObject optionJson = optionsJsonArr.getJSONObject(i);
									String option_text = optionJson.getString("check_in_option");
									int option_order = optionJson.getInt("check_in_option_order");
									long option_id = optionJson.getLong("check_in_option_id");
									long option_reported_num = optionJson.getLong("option_reported_member_num");
									CheckInOption meb = new CheckInOption();
									meb.setOptionId((int) option_id);
									meb.setReportedMemberNum(option_reported_num);
									meb.setOptionName(option_text);
									meb.setOrder(option_order);
									// Names and order come from the last detail reply through
									// optionById. An id missing there keeps the text and order
									// sent here and logs it.
									CheckInOption meb2 = optionById.get("" + option_id);
									if (meb2 != null) {
										meb.setOptionName(meb2.getOptionName());
										meb.setOrder(meb2.getOrder());
									} else {
										DebugLog.log("appdebug", "check_in_detail_req what=7 has no data");
									}
									options.add(meb);
								}
								// Reporters are remembered so that later case 6 pages leave them
								// out.
								for (int i = 0; i < reportUsers.size(); i++) {
									pinyinMap.put("" + reportUsers.get(i).getUserId(), "" + reportUsers.get(i).getUserId());
								}
								// Every version is cached, even an old one. handleCheckInDetail
								// later shows the lists newer than its own reply.
								optionCache.put("" + version, options);
								// Only a strictly newer version updates the badges and the lists.
								// A version equal to latestVersion is only cached.
								if (version > latestVersion) {
									latestVersion = version;
									updateTabBadges(reported_member_num, unreported_member_num);
									// The header row always sits at index 0 of displayList2, ahead
									// of the options.
									if (!isLoadingMore) {
										// The header row is rebuilt with the same fields that
										// handleCheckInDetail sets.
										displayList2.clear();
										CheckInOption header = new CheckInOption();
										header.setSubject(checkInSubject);
										header.setHeader(true);
										header.setStartTime(checkInStartTime);
										header.setSender(pendingTag);
										// The ended fields are set only when the completeStatus 1
										// entity is present.
										if (searchAdapter != null) {
											header.setEndTime(searchAdapter.getEndTime());
											header.setEndInfo(searchAdapter.getEnderName());
											header.setEnded(true);
										}
										displayList2.add(header);
										displayList2.addAll(options);
										if (reportedAdapter != null) {
											reportedAdapter.notifyDataSetChanged();
										} else {
											reportedAdapter = new CheckInReportedOptionAdapter(displayList2, ManagerCheckInActivity.this);
											contactListView.setAdapter(reportedAdapter);
										}
									}
									// Each reporter is removed from the map, from the first
									// matching row of unreportedMembers and from the selection.
									// Search rows are removed separately and tracked in
									// removedFromSearch.
									boolean removedFromSearch = false;
									for (int i = 0; i < reportUsers.size(); i++) {
										long userId = reportUsers.get(i).getUserId();
										if (unreportedMemberMap.get("" + userId) != null) {
											unreportedMemberMap.remove("" + userId);
											try {
												for (int k = 0; k < unreportedMembers.size(); k++) {
													if (unreportedMembers.get(k).getUserId() == userId) {
														unreportedMembers.remove(k);
														selectedMembers.remove("" + userId);
														break;
													}
												}
											} catch (Exception e) {
											}
										}
										// A reporter found in searchResults is removed there too,
										// and the flag makes the search run again below.
										if (searchResults.size() > 0) {
											for (int k = 0; k < searchResults.size(); k++) {
												if (searchResults.get(k).getUserId() == userId) {
													searchResults.remove(k);
													selectedMembers.remove("" + userId);
													removedFromSearch = true;
													break;
												}
											}
										}
									}
									// One notify covers all removals.
									if (unreportedAdapter != null) {
										unreportedAdapter.notifyDataSetChanged();
									}
									Logger.log("appdebug", "isUnReportListViewShowAllItem2=" + refreshListView.isUnReportListViewShowAllItem());
									// A visible search that lost a row is re-run after 500 ms
									// without the dialog, using the current alphaIndex.
									if (!searchEditText.getText().toString().equals("") && removedFromSearch) {
										Message msg2 = new Message();
										msg2.what = 14;
										msg2.arg1 = alphaIndex;
										msg2.getData().putBoolean("isNeedShowDialog", false);
										checkInHandler.sendMessageDelayed(msg2, 500);
									} else if (unreportedTotal > unreportedMembers.size() && currentTab == 1) {
										checkInHandler.sendEmptyMessageDelayed(18, 1000);
									}
								}
								break;
							}
							DebugLog.log("appdebug", "isLoadingCheckInDetails check_in_detail_req what=7");
						} catch (Exception e) {
							Logger.log("appdebug", "error=" + e.toString());
							break;
						}
						// Reached only when details were loading. A fresh detail request replaces
						// the in-place update, and return skips super.handleMessage.
						try {
							JSONObject obj2 = new JSONObject();
							obj2.put("group_id", ChatActivity.currentGroup.getGroupId());
							obj2.put("check_in_id", chk_id);
							NoticeSender.requestCheckInDetail(obj2.toString());
						} catch (Exception e) {
						}
						return;
					}
					// Reload after a change: marks details loading, re-enables load-more, asks for
					// details, then either re-runs the search or requests the first page.
					case 8: // charge more data
						isLoadingMore = true;
						if(refreshListView != null) {
							refreshListView.setLoadMoreEnable(true);
						}
						// The detail reply goes to case 1, which clears isLoadingMore again.
						try {
							JSONObject obj2 = new JSONObject();
							obj2.put("group_id", ChatActivity.currentGroup.getGroupId());
							obj2.put("check_in_id", checkInId);
							NoticeSender.requestCheckInDetail(obj2.toString());
						} catch (Exception e) {
						}
						// A non-empty search is re-run through case 14: at once in selection
						// modes, after 500 ms otherwise.
						try {
							if (!searchEditText.getText().toString().equals("")) {
								Message msg2 = new Message();
								msg2.what = 14;
								msg2.arg1 = alphaIndex;
								msg2.getData().putBoolean("isNeedShowDialog", false);
								if(listMode == 1 || listMode == 3) {
									checkInHandler.sendMessage(msg2);
								} else {
									checkInHandler.sendMessageDelayed(msg2, 500);
								}
							} else {
								JSONObject obj = new JSONObject();
								obj.put("group_id", ChatActivity.currentGroup.getGroupId());
								obj.put("check_in_id", checkInId);
								obj.put("check_in_option_id", -1);// option empty
								obj.put("page_start", 0);
								// Only mode 1 asks for page_size -1. Every other mode asks for
								// pageSize.
								if(listMode == 1) {
									obj.put("page_size", -1);
								} else {
									obj.put("page_size", pageSize);
								}
						
								// The map is emptied before the request, and pageIndex takes the
								// id so that case 6 clears it again on arrival.
								if (unreportedMemberMap != null) {
									unreportedMemberMap.clear();
								}
								pageIndex = NoticeSender.requestCheckInSelectedMembers(obj.toString());
								activeRequestId = pageIndex;
							}
						} catch (Exception e) {
						}
						break;
					// Same as case 8 without the search branch: it always requests the plain first
					// page with pageSize.
					case 9:
						isLoadingMore = true;
						if(refreshListView != null) {
							refreshListView.setLoadMoreEnable(true);
						}
						try {
							JSONObject obj2 = new JSONObject();
							obj2.put("group_id", ChatActivity.currentGroup.getGroupId());
							obj2.put("check_in_id", checkInId);
							NoticeSender.requestCheckInDetail(obj2.toString());
						} catch (Exception e) {
						}
						try {
							JSONObject obj = new JSONObject();
							obj.put("group_id", ChatActivity.currentGroup.getGroupId());
							obj.put("check_in_id", checkInId);
							obj.put("check_in_option_id", -1);// option empty
							obj.put("page_start", 0);
							obj.put("page_size", pageSize);

							if (unreportedMemberMap != null) {
								unreportedMemberMap.clear();
							}

							pageIndex = NoticeSender.requestCheckInSelectedMembers(obj.toString());
							activeRequestId = pageIndex;
						} catch (Exception e) {
						}
						break;
					// A member chosen from the list. The empty JSON makes submitCheckIn send the
					// selected-status request for that member's id, and case 5 continues.
					case 12: // report for the chosen member
						currentPerson = (UserInfo) msg.getData().getSerializable("userEntity");
						submitCheckIn("", checkInId, currentPerson.getUserId());
						break;
					// A one-button dialog that cannot be cancelled. Its OK leaves the screen.
					case 10: {
						try {
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ManagerCheckInActivity.this);
							builder.setMessage(R.string.CheckIn_str1);
							builder.setTitle(R.string.dialog_title);
							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									ManagerCheckInActivity.this.onBackPressed();
								}
							});
							builder.setSingleButton(true);
							Dialog dialog = builder.create();
							dialog.setCancelable(false);
							dialog.show();
						} catch (Exception e) {
						}
						break;
					}
					// Reloads tab two, but only when the list reports that all of its items are
					// shown.
					case 18: // Refresh the option list
						// When the list does not report all items shown, nothing is reloaded.
						if(refreshListView.isUnReportListViewShowAllItem()) {
							Logger.log("appdebug", "isUnReportListViewShowAllItem2 update list");
							// Mode 0 re-requests the first page as a refresh, mode 1 already holds
							// the full list and just completes, and modes 2 and 3 re-run the
							// server search.
							if (listMode == 0) {
								try {
									isRefreshing = true;
									JSONObject obj = new JSONObject();
									obj.put("group_id", ChatActivity.currentGroup.getGroupId());
									obj.put("check_in_id", checkInId);
									obj.put("check_in_option_id", -1);// option empty
									obj.put("page_start", 0);
									obj.put("page_size", pageSize);
									refreshCount = NoticeSender.requestCheckInSelectedMembers(obj.toString());
									activeRequestId = refreshCount;
								} catch (Exception e) {
								}
							} else if (listMode == 1) {
								refreshListView.completeRefresh();
							} else if (listMode == 2) {
								long gid = ChatActivity.currentGroup.getGroupId();
								NoticeSender.searchUnreportedCheckInMembers(gid, checkInId, 0, pageSize, currentSection);
							} else if (listMode == 3) {
								long gid = ChatActivity.currentGroup.getGroupId();
								NoticeSender.searchUnreportedCheckInMembers(gid, checkInId, 0, pageSize, currentSection);
							}
						}
						break;
					// Server search result. It hides the loading views, completes the refresh, and
					// replaces searchResults only when result is 1 and the searched words equal
					// the current field text, ignoring case and outer spaces.
					case 15: // search result
						try {
							if (loadingView != null) {
								loadingView.setVisibility(View.GONE);
							}
							if (confirmDialog != null) {
								if (confirmDialog.isShowing()) {
									confirmDialog.dismiss();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The refresh is completed even for a stale or failed result, so the list
						// does not stay in its loading state.
						try {
							refreshListView.completeRefresh();
							String jsonData = msg.getData().getString("data");
							JSONObject payloadJson = new JSONObject(jsonData);
							// A reply for "an" arriving after the field changed to "ann" is
							// ignored, so only the latest search fills the list.
							if (payloadJson.getInt("result") == 1 && payloadJson.getString("search_key_words").toLowerCase().trim().equals(searchEditText.getText().toString().toLowerCase().trim())) {// 只接受最新的一次搜索
								List<UserInfo> searchResultsNew = new ArrayList<>();
								try {
									// A parse error partway through keeps the members read before
									// it.
									JSONArray memberList = payloadJson.getJSONArray("member_list");
									for (int i = 0; i < memberList.length(); i++) {
										JSONObject memberJson = memberList.getJSONObject(i);
										int member_type = 0;
										if (memberJson.has("member_type")) {
											member_type = memberJson.getInt("member_type");
										} else {
											member_type = 0;
										}
										long member_id = memberJson.getLong("member_id");
										String member_name = memberJson.getString("member_name");
										UserInfo member = new UserInfo();
										member.setUserId(member_id);
										member.setUserName(member_name);
										member.setMessageCount(member_type);
										searchResultsNew.add(member);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

								// The contents are replaced in place with clear and addAll,
								// keeping the same list object.
								searchResults.clear();
								searchResults.addAll(searchResultsNew);
								if (unreportedAdapter != null) {
									unreportedAdapter.notifyDataSetChanged();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					// Clears the search. If the list was in selection or a search from it, it
					// returns to the plain first page and resets the two buttons and the
					// selection.
					case 16: // clear the search and restore the full list
						currentSection = "";
						unreportedMembers.clear();
						unreportedMemberMap.clear();
						// setText fires the search watcher, which increments alphaIndex and, while
						// a handler is set, queues case 14 for the empty text.
						searchEditText.setText("");
						unreportedAdapter = new CheckInUnReportedAdapter(currentSection, unreportedMembers, ManagerCheckInActivity.this, completeStatus,listMode,selectedMembers, new CheckInUnReportedAdapter.SelectionListener() {
							@Override
							public void onItemSelected() {
								if(listMode == 1 || listMode == 3) {
									if(selectedMembers.size() == 0) {
										actionButton.setEnabled(false);
										actionButton.setTextColor(0xFFCCCCCC);
									} else {
										actionButton.setEnabled(true);
										actionButton.setTextColor(Color.rgb(2, 154, 228));
									}
								}
							}

							@Override
							public void onItemDeselected() {
								if(listMode == 1 || listMode == 3) {
									if(selectedMembers.size() == 0) {
										actionButton.setEnabled(false);
										actionButton.setTextColor(0xFFCCCCCC);
									} else {
										actionButton.setEnabled(true);
										actionButton.setTextColor(Color.rgb(2, 154, 228));
									}
								}
							}

							@Override
							public void onAllDeselected() {
								if(listMode == 1 || listMode == 3) {
									if(selectedMembers.size() == 0) {
										actionButton.setEnabled(false);
										actionButton.setTextColor(0xFFCCCCCC);
									} else {
										actionButton.setEnabled(true);
										actionButton.setTextColor(Color.rgb(2, 154, 228));
									}
								}
							}

							@Override
							public void onAllSelected() {
								if(listMode == 1 || listMode == 3) {
									if(selectedMembers.size() == 0) {
										actionButton.setEnabled(false);
										actionButton.setTextColor(0xFFCCCCCC);
									} else {
										actionButton.setEnabled(true);
										actionButton.setTextColor(Color.rgb(2, 154, 228));
									}
								}
							}
						});
						refreshListView.setAdapter(unreportedAdapter);
						
						// Modes 0 and 2 keep the new adapter. Modes 1 and 3 fall back to mode 0
						// and request the plain first page.
						if(listMode != 0 && listMode != 2) {
							listMode = 0;

							// Drops the selection placeholder that case 6 inserted.
							unreportedMembers.remove(reportEntity);// 去掉以前的报告者
							if (unreportedAdapter != null) {
								unreportedAdapter.notifyDataSetChanged();
							}

							if(confirmDialog != null) {
								confirmDialog.show();
							}
						
							try {
								JSONObject obj2 = new JSONObject();
								obj2.put("group_id", ChatActivity.currentGroup.getGroupId());
								obj2.put("check_in_id", checkInId);
								obj2.put("check_in_option_id", -1);// option empty
								obj2.put("page_start", 0);
								obj2.put("page_size", pageSize);

								// The request id goes to both fields so that case 6 accepts only
								// this page.
								loadedCount = NoticeSender.requestCheckInSelectedMembers(obj2.toString());
								activeRequestId = loadedCount;
							} catch (Exception e) {
							}
						
							// The side bar is used only in selection mode, so it is hidden here.
							sideBar.setVisibility(View.GONE);
							primaryButton.setText(R.string.ManagerCheckInActivity_str9);
							actionButton.setText(R.string.ManagerCheckInActivity_str10);
							primaryButton.setTextColor(ManagerCheckInActivity.this.getResources().getColor(R.color.new_description_info_color));
							actionButton.setTextColor(ManagerCheckInActivity.this.getResources().getColor(R.color.blue));
							selectedMembers.clear();
						}
						break;
					// Shows the confirm dialog for the latest search only, judged by arg1 against
					// alphaIndex.
					case 19:
						if (msg.arg1 == alphaIndex) { // 只接受最新的一个搜索内容
							try {
								if (confirmDialog != null) {
									confirmDialog.show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						break;
				}
				// The default handling runs only for cases that break rather than return.
				super.handleMessage(msg);
			}
		};
		// the search box, the list refreshes and the member taps post their codes (14, 11, ...) under this name
		handler = checkInHandler;

		// The intent JSON gives the check-in id, subject, report state, comment, reporter and
		// options. Any missing required key skips the rest of the block and only logs.
		checkInStatusJson = getIntent().getStringExtra("checkInSelectedStatusJson");
		try {
			JSONObject payloadJson = new JSONObject(checkInStatusJson);
			JSONObject chkJson = payloadJson.getJSONObject("check_in");
			// checkInId is set here, before onCreate sends its detail and page requests.
			checkInId = chkJson.getLong("check_in_id");
			checkInSubject = chkJson.getString("check_in_subject");
			reportState = chkJson.getInt("check_in_report_state");
			checkInComment = chkJson.getString("comment");
			long report_by_user_id = chkJson.getLong("report_by_user_id");
			String report_by_user_name = chkJson.getString("report_by_user_name");
			JSONArray optionsJsonArr = chkJson.getJSONArray("check_in_option_list");
			// A bad option entry is skipped alone, so the other options still appear.
			for (int i = 0; i < optionsJsonArr.length(); i++) {
				try {
					JSONObject optionJson = optionsJsonArr.getJSONObject(i);
					int option_id = optionJson.getInt("check_in_option_id");
					String option_text = optionJson.getString("check_in_option");
					int option_order = optionJson.getInt("check_in_option_order");
					int selected = optionJson.getInt("selected");

					CheckInOption meb = new CheckInOption();
					meb.setOptionName(option_text);
					meb.setOrder(option_order);
					meb.setOptionId(option_id);
					// Options arriving selected are checked, and also noted in displayList and
					// hasSelectedOption.
					if (selected == 1) {
						meb.setSelected(true);
						hasSelectedOption = true;
						displayList.add(meb);
					} else {
						meb.setSelected(false);
					}

					optionList.add(meb);
				} catch (Exception e) {
				}
			}
			
			descriptionView.setText(R.string.MemberCheckInActivity_str1);
			headerLayout.setBackgroundColor(getResources().getColor(R.color.check_in_details_color2));
			// show reporter information
			if (hasSelectedOption && report_by_user_name != null && !report_by_user_name.equals("") && report_by_user_id != Constants.shortNum) {
				// The reporter line appears only when an option is selected, a reporter name is
				// present, and the reporter is not Constants.shortNum.
				String report_by_user_name2 = "" + report_by_user_name;
				if (report_by_user_name2 != null && !report_by_user_name2.equals("")) {
					// Escaping before Html.fromHtml shows markup as text: "<i>x" becomes
					// "&lt;i&gt;x". A newline becomes a line break.
					report_by_user_name2 = report_by_user_name2.replace("<", "&lt;");
					report_by_user_name2 = report_by_user_name2.replace(">", "&gt;");
					report_by_user_name2 = report_by_user_name2.replace("\n", "<br>");
				}
				// The escaped name is bolded and put in place of "[%1]" in the string resource,
				// then rendered as HTML.
				Spanned span = Html.fromHtml(getString(R.string.MemberCheckInActivity_str10).replace("[%1]", "<b>" + report_by_user_name2 + "</b>"));
				descriptionView.setText(span);
				headerLayout.setBackgroundColor(getResources().getColor(R.color.check_in_details_color3));
			}
		} catch (Exception e) {
			Logger.log("appdebug", "jsonError=" + e.toString());
		}

		// Sorting happens before the rows are built, so imageArray[i] matches optionList[i].
		Collections.sort(optionList, SortUtils.checkInOptionComparator);

		// Both branches keep the header visible. Only a report state other than 1 switches to the
		// report description and the first background colour.
		if (reportState == 1) {
			headerLayout.setVisibility(View.VISIBLE);
		} else {
			headerLayout.setVisibility(View.VISIBLE);
			descriptionView.setText(R.string.check_in_report_description);
			headerLayout.setBackgroundColor(getResources().getColor(R.color.check_in_details_color1));
		}
		// The submit button is shown with its text here. Its enabled state is left to the option
		// taps, updateSubmitState and parseCheckInDetail.
		submitButton.setText(R.string.Submit);

		submitButton.setVisibility(View.VISIBLE);
		commentEdit.setEnabled(true);
		commentEdit.setText(checkInComment);
		backText.setText(checkInSubject);

		// One radio image per option. optionImages points at the same array for
		// parseCheckInDetail.
		imageArray = new ImageView[optionList.size()];
		optionImages = imageArray;
		optionsLayout.removeAllViews();
		for (int i = 0; i < optionList.size(); i++) {
			// Each row is inflated with a null parent and added to optionsLayout below.
			View optionItem = getLayoutInflater().inflate(R.layout.check_in_option_select_item, null);
			ImageView imageView = (ImageView) optionItem.findViewById(R.id.iv_check_in_option);
			TextView optionText = (TextView) optionItem.findViewById(R.id.tv_check_in_option_item_name);
			LinearLayout optionLayout = (LinearLayout) optionItem.findViewById(R.id.option_lay);
			final CheckInOption option = optionList.get(i);
			optionText.setText(option.getOptionName());
			optionText.setAutoLinkMask(Linkify.WEB_URLS);
			optionText.setMovementMethod(LinkMovementMethod.getInstance());

			// The starting radio image follows each option's selected flag from the intent.
			if (option.isSelected() == true) {
				imageView.setImageResource(R.mipmap.radio_btn_check);
			} else {
				imageView.setImageResource(R.mipmap.radio_btn_no_check);
			}

			if (imageArray != null) {
				imageArray[i] = imageView;
				final int idx = i;
				// Acts as a single choice that can be cleared. With A selected, tapping B checks
				// B, clears A and enables submit. Tapping B again leaves nothing selected and
				// disables submit.
				optionLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (imageArray != null) {
							boolean newCheck = false;
							if (option.isSelected() == false) {
								imageArray[idx].setImageResource(R.mipmap.radio_btn_check);
								option.setSelected(true);
								newCheck = true;
							} else {
								imageArray[idx].setImageResource(R.mipmap.radio_btn_no_check);
								option.setSelected(false);
								newCheck = false;
							}
							// Every other option is cleared in both the data and the images, so at
							// most one stays selected.
							for (int i = 0; i < optionList.size(); i++) {
								if (i != idx) {
									CheckInOption currentOption = optionList.get(i);
									currentOption.setSelected(false);
								}
							}
							for (int i = 0; i < imageArray.length; i++) {
								if (i != idx) {
									imageArray[i].setImageResource(R.mipmap.radio_btn_no_check);
								}
							}
							// The enabled state depends only on whether this tap left an option
							// selected.
							if (newCheck == true) {
								submitButton.setEnabled(true);
								submitButton.setTextColor(getResources().getColor(R.color.blue_text_color));
							} else {
								submitButton.setEnabled(false);
								submitButton.setTextColor(getResources().getColor(R.color.gray));
							}
						}
					}
				});
			}

			optionsLayout.addView(optionItem);
		}
		// The form starts at the top after the rows are added.
		scrollView.fullScroll(ScrollView.FOCUS_UP);

		// With an empty string the JSON parse throws and the catch only logs, so tab one is first
		// filled by the case 1 reply.
		handleCheckInDetail("");
	}
	ImageView backButton2;
	LinkedHashMap<String, UserInfo> optionEntities = new LinkedHashMap<>();
	/**
	 * Rows of tab one: a header at index 0 followed by the options. It is the data of
	 * reportedAdapter, and the list's click listener indexes it.
	 */
	List<model.CheckInOption> displayList2 = new ArrayList<>();

	/**
	 * Finds the views, creates the loading and confirm dialogs, builds the three tabs, and applies
	 * the completeStatus differences. initViews and initListeners both use what it sets, so it has
	 * to run first.
	 */
	public void initViews2() {

		primaryButton = (TextView) findViewById(R.id.tv_switch_check_in1);
		actionButton = (TextView) findViewById(R.id.tv_switch_check_in2);

		alphaDialogText = (TextView) findViewById(R.id.alpha_dialog);

		sideBar = (SideBar) findViewById(R.id.alpha_sidrbar);
		sideBar.setVisibility(View.GONE);
		searchEditText = (EditText) findViewById(R.id.et_search_content);
		loadingView = findViewById(R.id.loading_process_view);
		listMode = 0;

		// Both dialogs use the same layout and close on back or on an outside touch. confirmDialog
		// covers member loading and loadingDialog the selected-status request.
		loadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(true);
		confirmDialog = new ContentDialog(this, R.layout.view_tips_loading2);
		confirmDialog.setCancelable(true);
		confirmDialog.setCanceledOnTouchOutside(true);

		currentTab = 0;
		// Defaults to 0 when the extra is missing, which gives the close buttons and the full
		// three tabs.
		completeStatus = getIntent().getIntExtra("completeStatus", 0);
		tabHost = getTabHost();
		// The tags "one", "two" and "three" are the strings the tab listener compares against.
		tabHost.addTab(tabHost.newTabSpec("one")
				.setIndicator(createTabView(getString(R.string.ManagerCheckInActivity_str1), R.drawable.ic_tab_reported_current))
				.setContent(R.id.reported_lay));

		tabHost.addTab(tabHost.newTabSpec("two")
				.setIndicator(createTabView(getString(R.string.ManagerCheckInActivity_str2), R.drawable.ic_tab_unreported))
				.setContent(R.id.unreported_lay));

		tabHost.addTab(tabHost.newTabSpec("three")
				.setIndicator(createTabView(getString(R.string.ManagerCheckInActivity_str3), R.drawable.ic_tab_my_report))
				.setContent(R.id.myreported_lay));

		// updateTabTextColors then highlights tab 0, matching currentTab.
		tabHost.setCurrentTab(0);
		updateTabTextColors();
		// In this state the action button is hidden and the entity supplies the header's end
		// details.
		if (completeStatus == 1) {

			actionButton.setVisibility(View.GONE);
			// Only the third indicator view is removed from the tab widget. updateTabTextColors
			// then finds two children.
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

		// The close button's text follows completeStatus: one string for 1, another for 0.
		if (completeStatus == 1) {
			closeButton.setText(R.string.ChatActivity_str98);
		} else {
			closeButton.setText(R.string.ManagerCheckInActivity_str13);
		}

		closeButton.setVisibility(View.VISIBLE);
		closeButton.setEnabled(true);
		closeButton.setTextColor(getResources().getColor(R.color.blue_text_color));
		// Tab one's list of options. Its item click opens the reported members of an option.
		contactListView = (ListView) findViewById(R.id.lv_reported);

		// Tab two's list. Load-more starts enabled, and case 6 turns it off when a short page
		// arrives.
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
		// setFilters replaces any filters already on the field, so the emoji filter with its
		// 512-character limit is the only one.
		EmojiFilter emojiFilter = new EmojiFilter();
		emojiFilter.setMaxCharacterLength(512);
		commentEdit.setFilters(new InputFilter[]{emojiFilter});

		submitButton = (TextView) findViewById(R.id.tv_send3);
		submitButton.setText(R.string.Submit);
		// Submit starts disabled and grey until an option is selected.
		submitButton.setEnabled(false);
		submitButton.setTextColor(getResources().getColor(R.color.gray));
	}

	/**
	 * Clears the static handlers and the pending and keyboard state. When the check-in was opened
	 * from panic, it finishes the stacked chat activities and starts a new ChatActivity for
	 * currentGroup2 before the default back handling runs.
	 */
	@Override
	public void onBackPressed() {
		// Cleared on every exit, while onResume sets it to true when it finishes because
		// Constants.isActive is false.
		ChatActivity.checkInPending = false;
		exiting = true;
		if(!keyboardHidden) {
			keyboardHidden = true;
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// Nulling both names stops later posts, such as the loadTipFile delivery, from reaching
		// this screen.
		checkInHandler = null;
		handler = null;

		// After each removal the next entry shifts into index i, and the i-- re-reads it. A
		// failing entry is skipped by the empty catch.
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
			// FLAG_ACTIVITY_NEW_TASK starts the chat in a new task, alongside the activities
			// finished above.
			Intent intent2 = new Intent();
			intent2.setClass(this, ChatActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("groupEntity", ChatActivity.currentGroup2);
			intent2.putExtras(bundle);
			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent2);
		}

		// The default handling finishes this activity.
		super.onBackPressed();
	}

	/**
	 * Sets the layout and clears exiting, runs initViews2, initViews and initListeners in that
	 * order, then requests the details and the first unreported page. The isReportCheckIn extra
	 * opens tab three.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_check_in);
		// Cleared before onResume runs, which would otherwise finish the screen at once.
		exiting = false;


		// The placeholder exists before any case 6 reply can insert it.
		reportEntity = new UserInfo();
		reportEntity.setChecked(true);
		// initViews2 must come first because initViews and initListeners use the views it finds.
		initViews2();
		initViews();
		initListeners();
		updateSubmitState();
		// Set before the detail request, so a case 7 report arriving before the case 1 reply
		// triggers a full detail request.
		isLoadingMore = true;

		try {

			// Replaces the dialog made in initViews and shows it until case 1 dismisses it.
			progressDialog = new ContentDialog(this, R.layout.view_tips_loading2);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(true);
			progressDialog.show();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("group_id", ChatActivity.currentGroup2.getGroupId());
			jsonObj.put("check_in_id", checkInId);
			// Its reply comes to case 1 and fills tab one and the badges.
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
			// The chained assignment gives both fields the same id, so case 6 accepts this page.
			activeRequestId = loadedCount = NoticeSender.requestCheckInSelectedMembers(jsonObj1.toString());
		} catch (Exception exc2) {
		}


		try {
			// Switching to tab three fires the tab listener, which posts 11 to scroll the form to
			// the top.
			if (getIntent().getBooleanExtra("isReportCheckIn", false)) {
				tabHost.setCurrentTab(2);
			}
		} catch (Exception ex) {

		}

	}

	/**
	 * Drops the static member JSON that the action button stored.
	 */
	@Override
	protected void onDestroy() {
		cachedJson = null;
		super.onDestroy();
	}

	/**
	 * Makes this screen the current context, adds the keyboard listener once, and finishes the
	 * screen when the app is inactive or the screen was already leaving.
	 */
	@Override
	protected void onResume() {

		// Handlers across the file check Constants.mContext against this class, so it is set again
		// on every resume.
		Constants.mContext = this;
		final View decorView = getWindow().getDecorView();
		// The flag keeps repeated resumes from adding a second listener to the same decor view.
		if (!layoutListenerAdded) {
		layoutListenerAdded = true;
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// With a window 2000 px high, a visible frame of 1900 px gives 0.95 and counts as
				// hidden, and 1100 px gives 0.55 and counts as shown. screenHeight is a double, so
				// the ratio is not cut to an integer.
				Rect rect = new Rect();
				decorView.getWindowVisibleDisplayFrame(rect);
				double screenHeight = decorView.getHeight();
				// The keyboard counts as hidden while more than 80% of the window stays visible
				boolean isKeyboardHidden = (rect.bottom - rect.top) / screenHeight > 0.8;
				if (isKeyboardHidden) {
					keyboardHidden = true;
				} else {
					keyboardHidden = false;
				}
				// Copied into the static field that the button and tab listeners read.
				ManagerCheckInActivity.isKeyboardHidden = keyboardHidden;

				Logger.log("jsmith", "isHidden=" + keyboardHidden);
			}
		});
		}
		super.onResume();
		// When Constants.isActive is false, the screen finishes and sets checkInPending so the
		// check-in can be opened again later.
		if (!Constants.isActive) {
			checkInHandler = null;
			handler = null;
			ChatActivity.checkInPending = true;
			finish();
		} else {
			// A screen resumed after it had started leaving finishes, following the same panic
			// return path as onBackPressed.
			if (exiting) {
				checkInHandler = null;
				handler = null;
				exiting = true;

				ChatActivity.checkInPending = false;
				// The same stack clearing as onBackPressed. i-- re-reads the index after each
				// removal.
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
				// Finishes after the optional chat restart, without super.onBackPressed.
				finish();
			}
		}
	}

	/**
	 * Works in two phases. With "" it sends a selected-status request for reportUserId and stores
	 * its id in optionSeq. Case 5 then calls back with the reply JSON, and on result 1 this opens
	 * MemberCheckInActivity for currentPerson, otherwise it shows a dialog.
	 */
	public void submitCheckIn(String json, long reportCheckInId, long reportUserId) {
		// Only the empty string takes the request phase. Any other value, null included, goes on
		// to parsing.
		if (json != null && json.equals("")) {
			// A loading dialog already showing is kept. Otherwise a new one tied to
			// Constants.mContext replaces it and is shown.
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
				// Case 5 acts on the reply only while this id matches and loadingDialog is still
				// showing.
				optionSeq = NoticeSender.sendCheckInSelectedStatus(jsonObj.toString());
			}catch (Exception ex){
			}

			// The reply arrives later through case 5.
			return;
		}

		int result = 0;
		String result_desc = "";

		try {
			// result is read before result_desc, so a reply without result_desc keeps its result.
			// A parse failure leaves result at 0.
			JSONObject jsonObj = new JSONObject(json);
			result = jsonObj.getInt("result");
			result_desc = jsonObj.getString("result_desc");
		} catch (Exception ex) {

		}

		// The reply JSON and currentPerson's id, member type and name go to MemberCheckInActivity,
		// so currentPerson must be set, as case 12 does.
		if (result == 1) {
			Intent intent = new Intent(this, MemberCheckInActivity.class);
			intent.putExtra("checkInSelectedStatusJson", json);
			intent.putExtra("isReportedBy", true);
			intent.putExtra("report_user_id", currentPerson.getUserId());
			intent.putExtra("checkInMemberType", currentPerson.getMessageCount());
			intent.putExtra("report_user_name", currentPerson.getUserName());
			intent.putExtra("report_by_user_name", ChatActivity.currentGroup2.getInviteCode());
			startActivity(intent);
		} else {
			// A closed check-in gets its own message. Any other failure gets the generic notice.
			// Neither dialog leaves the screen.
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


	/**
	 * Re-reads a detail JSON into a fresh sorted option list and updates the header, description
	 * and comment. When the report state is 1, it copies the first selected option onto the
	 * existing radio images and optionList by index, and enables submit only when an option is
	 * selected.
	 */
	public void parseCheckInDetail(String json) {

		long report_by_user_id = 0;

		List<model.CheckInOption> checkInOptionList2 = new ArrayList<>();

		String report_by_user_name = "";

		try {
			JSONObject jsonObj = new JSONObject(json);
			JSONObject check_in = jsonObj.getJSONObject("check_in");
			// These fields are overwritten from the JSON, so later requests use the re-read id.
			checkInId = check_in.getLong("check_in_id");
			checkInSubject = check_in.getString("check_in_subject");
			reportState = check_in.getInt("check_in_report_state");
			checkInComment = check_in.getString("comment");
			report_by_user_id = check_in.getLong("report_by_user_id");
			report_by_user_name = check_in.getString("report_by_user_name");

			JSONArray options = check_in.getJSONArray("check_in_option_list");
			// A bad option entry is skipped alone.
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

					// Setting hasSelectedOption here also keeps the reporter line possible for
					// later calls.
					if (selected2 == 1) {
						opt2.setSelected(true);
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
			// Same reporter rule and escaping as in initViews: a selected option, a name present,
			// and a reporter other than Constants.shortNum.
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
				Spanned htmlstring = Html.fromHtml(getString(R.string.MemberCheckInActivity_str10).replace("[%1]", sendName0));
				descriptionView.setText(htmlstring);
				headerLayout.setBackgroundColor(getResources().getColor(R.color.check_in_details_color3));
			}
		} catch (Exception ex) {
			Logger.log("jsmith", "jsonError=" + ex.toString());
		}

		// Sorting with the same comparator as optionList lets position i in both lists mean the
		// same option.
		Collections.sort(checkInOptionList2, SortUtils.checkInOptionComparator);

		// The header stays visible in both branches. Only a report state other than 1 switches the
		// description and the background.
		if (reportState == 1) {


			headerLayout.setVisibility(View.VISIBLE);

		} else {


			headerLayout.setVisibility(View.VISIBLE);
			descriptionView.setText(R.string.check_in_report_description);
			headerLayout.setBackgroundColor(getResources().getColor(R.color.check_in_details_color1));

		}

		// The comment field takes the latest comment from the reply.
		commentEdit.setText(checkInComment);

		// Sorted options Yes, No, Maybe with No selected give currentPos 1: image 1 is checked,
		// the others cleared, optionList[1] selected, and submit enabled.
		if (reportState == 1) {
			try {


				boolean check = false;
				int currentPos = -1;
				// Only the first selected option counts.
				for (int i = 0; i < checkInOptionList2.size(); i++) {
					if (checkInOptionList2.get(i).isSelected()) {
						check = true;
						currentPos = i;
						break;
					}
				}

				// Nothing is changed on screen when no images have been built yet.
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

					// Every other image is cleared. With no selection, currentPos stays -1 and all
					// images are cleared.
					for (int i = 0; i < optionImages.length; i++) {
						if (i != currentPos) {
							optionImages[i].setImageResource(R.mipmap.radio_btn_no_check);
						}
					}
				}

				// Submit is enabled only when the reply had a selected option.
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


	/**
	 * Renders a detail reply on tab one. It ignores replies for another group, outside a group, or
	 * older than latestVersion, then updates badges and rebuilds displayList2 from a header, any
	 * cached option lists newer than the reply, and the reply's options. Every error is only
	 * logged.
	 */
	public void handleCheckInDetail(String json) {
		long group_id = 0;
		try {
			JSONObject jsonObj = new JSONObject(json);

			// result is read only to require the key. Its value does not change the path taken.
			jsonObj.getInt("result");
			group_id = jsonObj.getLong("group_id");


			// The reply is dropped when it is not for currentGroup2 or the user is not in a group.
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
			// An equal version still renders, so repeated replies for the same version redraw.
			if (version < latestVersion) {
				return;
			}
			latestVersion = version;
			JSONArray option_list = check_in.getJSONArray("check_in_options");
			// The badges update before the list is rebuilt.
			updateTabBadges(reported_member_num, unreported_member_num);
			// Clearing and refilling the same list keeps reportedAdapter bound to it.
			displayList2.clear();
			model.CheckInOption option = new model.CheckInOption();
			option.setSubject(check_in_subject);
			option.setHeader(true);
			// End details are shown only in the completeStatus 1 state.
			if (searchAdapter != null) {
				option.setEndTime(searchAdapter.getEndTime());
				option.setEndInfo(searchAdapter.getEnderName());
				option.setEnded(true);
			}
			option.setStartTime(checkInStartTime);
			option.setSender(pendingTag);
			displayList2.add(option);

			List<model.CheckInOption> _option_list2 = new ArrayList<>();
			// Case 7 caches option lists by version. A detail with version 7 and cache keys 6 and
			// 8 drops 6 and shows list 8. Every newer list is appended, and the last one iterated
			// is kept in _option_list2.
			if (optionCache.size() > 0) {

				// Cached option lists not newer than this version are dropped, the rest are shown
				Iterator<String> keyIterator = optionCache.keySet().iterator();
				while (keyIterator.hasNext()) {
					String startStr = keyIterator.next();
					try {
						long option_start = Long.parseLong(startStr);
						// Cached lists no newer than this reply are removed from the cache for
						// good. A key that is not a number is skipped by the catch.
						if (version >= option_start) {
							keyIterator.remove();
						} else {
							List<model.CheckInOption> _option_list1 = optionCache.get(startStr);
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

			// When a newer cached list is shown, the reply's options only rename and reorder the
			// matching rows. Otherwise they are added as new rows.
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
				// Every option is also recorded by id, which case 7 uses for names and order.
				optionById.put("" + check_in_option_id, option2);

				// The first matching row is updated and the search stops there.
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
					// Without cached lists, each option from the reply becomes a row after the
					// header.
					displayList2.add(option2);
				}
			}

			// The adapter is created once and later only notified.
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


	/**
	 * Writes the two counts into the tv_new badges of tabs one and two and keeps the unreported
	 * count in checkInTime. A count of 0 still shows "0", and a negative count hides the badge.
	 */
	public void updateTabBadges(long reported_members, long unreported_members) {
		View tab1 = tabHost.getTabWidget().getChildAt(0);
		TextView textView1 = (TextView) tab1.findViewById(R.id.tv_new);
		if (textView1 != null) {
			// (3, 0) shows "3" and "0", and (-1, 5) hides the first badge and shows "5".
			if (reported_members >= 0) {
				textView1.setText("" + reported_members);
				textView1.setVisibility(View.VISIBLE);
			} else {
				textView1.setText("");
				textView1.setVisibility(View.GONE);
			}
		}
		// The tab listener compares the list size against this stored count.
		checkInTime = unreported_members;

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
	public List<ImageView> imageViews = new ArrayList<ImageView>();
	/** The screen's checkInHandler, under the name its search box and lists post to. */
	public static Handler handler = null;
	ContentDialog dialog = null;
	ContentDialog exploreDialog = null;

	/**
	 * The list that updateSubmitState checks for selected items.
	 */
	List<SurveyItem> surveyItems = new ArrayList<SurveyItem>();
	
	// The submit button is enabled only while at least one item is selected.
	public void updateSubmitState() {
		// The first selected item enables submit and returns. With an empty list the loop does
		// nothing and the button ends disabled and grey.
		for (int i = 0; i < surveyItems.size(); i++) {
			if (surveyItems.get(i).isSelected()) {
				submitButton.setEnabled(true);
				submitButton.setTextColor(getResources().getColor(R.color.blue_text_color));
				return;
			}
		}
		
		submitButton.setEnabled(false);
		submitButton.setTextColor(getResources().getColor(R.color.gray));
	}
	
	/**
	 * Colours the current tab's label with rgb 2, 154, 228 and the others with tab_text_color,
	 * using the widget's actual child count. A tab whose label cannot be found is skipped.
	 */
	public void updateTabTextColors() {
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			try {
				if (i == currentTab) {
					((TextView) tabHost.getTabWidget().getChildAt(currentTab)
							.findViewById(R.id.tab_tv))
							.setTextColor(Color.argb(255, 2, 154, 228));
				} else {
					((TextView) tabHost.getTabWidget().getChildAt(i)
							.findViewById(R.id.tab_tv))
							.setTextColor(getResources().getColor(
									R.color.tab_text_color));
				}
			} catch (Exception e) {
			}
		}
	}

	// Loads the tip file from the local cache, downloading it again when missing or outdated,
	// and passes its content to the handler while the report dialog is showing.
	public void loadTipFile(String exploreName, String tipName, GroupInfo2 tipEntity) {
		// File work runs on a new thread. The result goes back through handler, whose Handler
		// delivers it on the main thread.
		new Thread() {
			@Override
			public void run() {
				String exploreUrl = "";

				// Tips are kept per account and group in a sci_tips folder under
				// FileUtils.getSDPath, and the folders are created when missing.
				String exploreFilePath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + ChatActivity.currentGroup.getGroupId() + "/sci_tips";
				File file = new File(exploreFilePath);
				if (!file.exists()) {
					file.mkdirs();
				}

				File exploreFile = new File(exploreFilePath + "/" + tipName);
				String oldTimeStamp = "";
				try {
					if (Constants.mContext != null) {
						// The stored timestamp for this tip is read from the group's
						// group_tip_timestamp_ preferences under the cover URL. It stays "" when
						// there is no context or the read fails.
						SharedPreferences timePreferences = MyApplication.getInstance().getSharedPreferences("group_tip_timestamp_" + ChatActivity.currentGroup.getGroupId(), Context.MODE_PRIVATE);
						String tipUrl = tipEntity.getCoverUrl() + "";
						oldTimeStamp = timePreferences.getString(tipUrl, "");
					}
				} catch (Exception e) {
				}

				DebugLog.print("wangxiaoming", "initTipFiles oldTimeStamp=" + oldTimeStamp + " newTimestamp=" + tipEntity.getTimestamp());
				if (!exploreFile.exists() || !oldTimeStamp.equals(tipEntity.getTimestamp())) {
					String groupId = tipEntity.getCoverUrl();
					String timeStamp = tipEntity.getTimestamp()+"";
					String localPath = exploreFilePath + "/" + tipName;
					long contactId = ChatActivity.currentGroup.getGroupId();
					// Downloads the cover URL to the local path. The file is read afterwards only
					// if it then exists, so a failed download leaves exploreUrl at "".
					new MyRetrofitUtils.Builder().setSrcUrl(groupId).setDesFilePath(localPath)
							.create().syncDownFile(new MyRetrofitUtils.DownloadListener() {
						@Override
						public void downSuccess() {
							// After a successful download, the tip's timestamp is saved under the
							// cover URL, which the code holds in groupId, in the group's
							// preferences.
							SharedPreferences.Editor editor = MyApplication.getInstance().getSharedPreferences("group_tip_timestamp_" + contactId, Context.MODE_PRIVATE).edit();
							editor.putString(groupId, timeStamp);
							editor.commit();
						}

						@Override
						public void downFailed() {

						}

						@Override
						public void downProgress(float progress) {

						}
					});

					if(new File(exploreFilePath + "/" + tipName).exists()){
						exploreUrl = TextFileReader.readAll(exploreFile);
					}
				} else {
					// A cached file is read whole with TextFileReader.
					exploreUrl = TextFileReader.readAll(exploreFile);
				}

				// The content is delivered only while this activity is the current context, a
				// handler is set and the report dialog is still showing; otherwise it is dropped.
				if (Constants.mContext != null && Constants.mContext instanceof ManagerCheckInActivity && null != handler) {
					Dialog shownDialog = reportDialog;
					if (null != shownDialog && shownDialog.isShowing()) {
						Message msg1 = new Message();
						// 0x11 is 17, the code that case 17 handles.
						msg1.what = 0x11;
						msg1.getData().putString("exploreUrl", exploreUrl);
						msg1.getData().putSerializable("tipTypeEntity", tipEntity);
						handler.sendMessage(msg1);
					}
				}

				// Thread.run without a Runnable does nothing, so this call has no effect.
				super.run();
			}

		}.start();

	}
    /**
     * Static keyboard state that the listeners below read. Each one sets it to true right after
     * toggling the keyboard off, and the layout listener in onResume keeps it current.
     */
    public static boolean isKeyboardHidden = true;
    ContentDialog cancelDialog;
    boolean hasLoaded = false;

    /**
     * Wires the touch, search, side bar, button, list, refresh, close, submit and tab listeners.
     * It uses the views from initViews2 and the handler from initViews, so it runs after both.
     */
    public void initListeners(){
        // Touching the form hides the keyboard. Returning false lets the scroll view still handle
        // the touch.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(!isKeyboardHidden){
                    isKeyboardHidden=true;
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                return false;
            }
        });

        // Every edit bumps alphaIndex and, while a handler exists, empties both lists, shows the
        // loading view and queues case 14 after 200 ms. When "ab" is typed quickly, the first
        // message finds alphaIndex already 2 and is ignored.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Increments even when handler is null, so searches queued earlier are invalidated
                // either way.
                alphaIndex++;
                if(handler!=null){
                    searchResults.clear();
                    unreportedMembers.clear();
                    if(unreportedAdapter!=null) unreportedAdapter.notifyDataSetChanged();
                    loadingView.setVisibility(View.VISIBLE);
                    Message message = new Message();
                    message.what=14;
                    message.arg1 = alphaIndex;
                    message.getData().putBoolean("isNeedShowDialog", false);
                    handler.sendMessageDelayed(message, 200);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // 设置右侧SideBar触摸监听
        sideBar.setTextView(alphaDialogText);

        // A touched letter jumps the list to its run's first row, using the positions that case 6
        // built in selection modes.
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                if(s!=null) s=s.toLowerCase();
                Logger.debug("devlog", " alphaPostions size="+alphaPositions.size());
                if (alphaPositions != null) {
                    // Letters with no members in the list are ignored.
                    if(s!=null&&alphaPositions.get(s) != null){
                        int position = alphaPositions.get(s);
                        Logger.debug("devlog", " alphaPostions position="+position);
                        if (position != -1) {
                            refreshListView.setSelection(position);
                        }
                    }
                }
            }
        });

        // Leaves selection or search back to the plain list: it clears the selection and
        // placeholder, resets the search and adapter, requests the first page, and restores the
        // button texts and colours. It does nothing in mode 0 or offline.
        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isKeyboardHidden){
                    isKeyboardHidden=true;
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Offline, only the network error is shown and the mode stays.
                if(Constants.isOffline){
                    MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(ManagerCheckInActivity.this);
                    builder2.setMessage(R.string.network_error);
                    builder2.setTitle(R.string.dialog_title);
                    builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder2.setCancelable(true);
                    Dialog dialog2 = builder2.create();
                    dialog2.show();
                    return;
                }
                if (listMode==0) {
                    return;
                }else  {
                    // The selection is cleared first, so the new adapter starts with nothing
                    // selected.
                    selectedMembers.clear();
                    listMode= 0;
                    unreportedMembers.remove(reportEntity);
                    refreshListView.completeRefresh();
                    actionButton.setEnabled(true);
                    actionButton.setTextColor(Color.rgb(2, 154, 228));
                    if(unreportedAdapter!=null) unreportedAdapter.notifyDataSetChanged();
                    // The confirm dialog covers the list until case 6 hides it.
                    if(confirmDialog!=null)confirmDialog.show();
                    currentSection = "";
                    // setText runs the search watcher above even when the field is already empty.
                    // It clears searchResults and unreportedMembers again and, when handler is set,
                    // queues message 14.
                    searchEditText.setText("");
                    unreportedMembers.clear();
                    optionEntities.clear();
                    // Built after listMode is set to 0, so its callbacks leave the action button
                    // alone.
                    unreportedAdapter = new CheckInUnReportedAdapter(currentSection, unreportedMembers,
                            ManagerCheckInActivity.this, completeStatus, listMode, selectedMembers, new CheckInUnReportedAdapter.SelectionListener() {
                        @Override
                        public void onItemSelected() {
                            if(listMode == 1 || listMode == 3){
                                if(selectedMembers.size() == 0){
                                    actionButton.setEnabled(false);
                                    actionButton.setTextColor(Color.LTGRAY);
                                }else{
                                    actionButton.setEnabled(true);
                                    actionButton.setTextColor(Color.rgb(2, 154, 228));
                                }
                            }
                        }

                        @Override
                        public void onItemDeselected() {
                            if(listMode == 1 || listMode == 3){
                                if(selectedMembers.size() == 0){
                                    actionButton.setEnabled(false);
                                    actionButton.setTextColor(Color.LTGRAY);
                                }else{
                                    actionButton.setEnabled(true);
                                    actionButton.setTextColor(Color.rgb(2, 154, 228));
                                }
                            }
                        }

                        @Override
                        public void onAllDeselected() {
                            if(listMode == 1 || listMode == 3){
                                if(selectedMembers.size() == 0){
                                    actionButton.setEnabled(false);
                                    actionButton.setTextColor(Color.LTGRAY);
                                }else{
                                    actionButton.setEnabled(true);
                                    actionButton.setTextColor(Color.rgb(2, 154, 228));
                                }
                            }
                        }

                        @Override
                        public void onAllSelected() {
                            if(listMode == 1 || listMode == 3){
                                if(selectedMembers.size() == 0){
                                    actionButton.setEnabled(false);
                                    actionButton.setTextColor(Color.LTGRAY);
                                }else{
                                    actionButton.setEnabled(true);
                                    actionButton.setTextColor(Color.rgb(2, 154, 228));
                                }
                            }
                        }
                    });
                    refreshListView.setAdapter(unreportedAdapter);
                    // The request id goes to both fields so that case 6 accepts only this page.
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("group_id", ChatActivity.currentGroup2.getGroupId());
                        obj.put("check_in_id", checkInId);
                        obj.put("check_in_option_id", -1);
                        obj.put("page_start", 0);
                        obj.put("page_size", pageSize);
                        loadedCount = NoticeSender.requestCheckInSelectedMembers(obj.toString());
                        activeRequestId = loadedCount;
                    }catch (Exception e){

                    }
                    // The texts and colours return to the plain-mode look, and the side bar is
                    // hidden.
                    primaryButton.setText(R.string.ManagerCheckInActivity_str9);
                    actionButton.setText(R.string.ManagerCheckInActivity_str10);
                    sideBar.setVisibility(View.GONE);
                    primaryButton.setTextColor(getResources().getColor(R.color.new_description_info_color));
                    actionButton.setTextColor(getResources().getColor(R.color.blue));

                }


            }
        });

        // In modes 0 and 2 it enters selection mode and loads all unreported members. In modes 1
        // and 3 it starts MemberCheckInActivity to report for the selected members.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isKeyboardHidden){
                    isKeyboardHidden=true;
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                if(Constants.isOffline){
                    MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(ManagerCheckInActivity.this);
                    builder2.setMessage(R.string.network_error);
                    builder2.setTitle(R.string.dialog_title);
                    builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder2.setCancelable(true);
                    Dialog dialog2 = builder2.create();
                    dialog2.show();
                    return;
                }
                // Mode 2 also enters selection mode, and the search is cleared first.
                if (listMode==0||listMode==2) {
                    refreshListView.completeRefresh();
                    actionButton.setEnabled(false);
                    actionButton.setTextColor(Color.LTGRAY);
                    currentSection = "";
                    // setText fires the watcher, which queues case 14 for the empty text while a
                    // handler exists.
                    searchEditText.setText("");
                    unreportedAdapter = new CheckInUnReportedAdapter(currentSection, unreportedMembers,
                            ManagerCheckInActivity.this, completeStatus, listMode, selectedMembers, new CheckInUnReportedAdapter.SelectionListener() {
                        @Override
                        public void onItemSelected() {
                            if(listMode == 1 || listMode == 3){
                                if(selectedMembers.size() == 0){
                                    actionButton.setEnabled(false);
                                    actionButton.setTextColor(Color.LTGRAY);
                                }else{
                                    actionButton.setEnabled(true);
                                    actionButton.setTextColor(Color.rgb(2, 154, 228));
                                }
                            }
                        }

                        @Override
                        public void onItemDeselected() {
                            if(listMode == 1 || listMode == 3){
                                if(selectedMembers.size() == 0){
                                    actionButton.setEnabled(false);
                                    actionButton.setTextColor(Color.LTGRAY);
                                }else{
                                    actionButton.setEnabled(true);
                                    actionButton.setTextColor(Color.rgb(2, 154, 228));
                                }
                            }
                        }

                        @Override
                        public void onAllDeselected() {
                            if(listMode == 1 || listMode == 3){
                                if(selectedMembers.size() == 0){
                                    actionButton.setEnabled(false);
                                    actionButton.setTextColor(Color.LTGRAY);
                                }else{
                                    actionButton.setEnabled(true);
                                    actionButton.setTextColor(Color.rgb(2, 154, 228));
                                }
                            }
                        }

                        @Override
                        public void onAllSelected() {
                            if(listMode == 1 || listMode == 3){
                                if(selectedMembers.size() == 0){
                                    actionButton.setEnabled(false);
                                    actionButton.setTextColor(Color.LTGRAY);
                                }else{
                                    actionButton.setEnabled(true);
                                    actionButton.setTextColor(Color.rgb(2, 154, 228));
                                }
                            }
                        }
                    });
                    refreshListView.setAdapter(unreportedAdapter);
                    selectedMembers.clear();
                    // The mode is set after the adapter is built, and case 6 later passes mode 1
                    // to the adapter through updateFilter.
                    listMode = 1;
                    sideBar.setVisibility(View.VISIBLE);
                    primaryButton.setText(R.string.ManagerCheckInActivity_str11);
                    actionButton.setText(R.string.ManagerCheckInActivity_str12);
                    primaryButton.setTextColor(getResources().getColor(R.color.blue));
                    unreportedMembers.clear();
                    optionEntities.clear();
                    if(unreportedAdapter!=null) unreportedAdapter.notifyDataSetChanged();
                    if(confirmDialog!=null)confirmDialog.show();

                    // Selection mode asks for page_size -1 from index 0 and stores the id for case
                    // 6.
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("group_id", ChatActivity.currentGroup2.getGroupId());
                        obj.put("check_in_id", checkInId);
                        obj.put("check_in_option_id", -1);
                        obj.put("page_start", 0);
                        obj.put("page_size", -1);
                        loadedCount = NoticeSender.requestCheckInSelectedMembers(obj.toString());
                        activeRequestId = loadedCount;
                    }catch (Exception e){

                    }

                }else{
                    // The detail JSON and the chosen members go to MemberCheckInActivity, the
                    // members through the static cachedJson and their count as an extra.
                    Intent intent = new Intent(ManagerCheckInActivity.this, MemberCheckInActivity.class);
                    intent.putExtra("checkInDetailsJson", checkInDetailsJson);
                    intent.putExtra("isReportMultiUsers", true);
                    JSONArray jsonArray = new JSONArray();
                    // Each member becomes an object with name, id and member_type: one member
                    // gives [{"name":"Ann","id":42,"member_type":0}]. A failed entry is skipped.
                    for (String key : selectedMembers.keySet()) {
                        try {
                            UserInfo entity = selectedMembers.get(key);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("name", entity.getUserName());
                            jsonObject.put("id", entity.getUserId());
                            jsonObject.put("member_type", entity.getMessageCount());
                            jsonArray.put(jsonObject);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                    cachedJson = jsonArray.toString();
                    intent.putExtra("report_users_count", selectedMembers.size());
                    startActivity(intent);
                }

            }
        });

        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                CheckInOption item = displayList2.get(i);
                // The header row and options with no selected members do not open the member
                // list. This check comes before the offline check, so such taps never show the
                // network error.
                if (item == null || item.isHeader() || item.getSelectedCount() <= 0) {
                    return;
                }
                if(Constants.isOffline){
                    MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(ManagerCheckInActivity.this);
                    builder2.setMessage(R.string.network_error);
                    builder2.setTitle(R.string.dialog_title);
                    builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder2.setCancelable(true);
                    Dialog dialog2 = builder2.create();
                    dialog2.show();
                    return;
                }
                // The reported-members screen gets the check-in id, completeStatus, and the
                // option's id, name and selected count.
                CheckInOption selectedItem = item;
                Intent intent = new Intent(ManagerCheckInActivity.this, CheckInReportedMembersActivity.class);
                intent.putExtra("check_in_id", checkInId);
                intent.putExtra("completeStatus", completeStatus);
                intent.putExtra("check_in_option_id", selectedItem.getOptionId());
                intent.putExtra("check_in_option_name", selectedItem.getOptionName());
                intent.putExtra("check_in_option_selected_count", selectedItem.getSelectedCount());
                startActivity(intent);
            }
        });

        // Pulling down does nothing. Loading more asks for a longer page from the start, so each
        // reply replaces the whole list.
        refreshListView.setOnRefreshListener(new CustomRefreshListView.OnRefreshListener() {
            @Override
            public void onPullRefresh() {

            }

            @Override
            public void onLoadingMore() {
                // Offline, the refresh is completed at once so the list does not stay in its
                // loading state.
                if(Constants.isOffline){
                    MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(ManagerCheckInActivity.this);
                    builder2.setMessage(R.string.network_error);
                    builder2.setTitle(R.string.dialog_title);
                    builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder2.setCancelable(true);
                    Dialog dialog2 = builder2.create();
                    dialog2.show();
                    refreshListView.completeRefresh();
                    return;
                }
                // Mode 0 reloads from 0 with the current size plus pageSize: 50 shown asks for
                // 100. isRefreshing lets case 6 complete the refresh.
                if(listMode==0){
                    try {
                        isRefreshing = true;
                        JSONObject obj = new JSONObject();
                        obj.put("group_id", ChatActivity.currentGroup2.getGroupId());
                        obj.put("check_in_id", checkInId);
                        obj.put("check_in_option_id", -1);
                        obj.put("page_start", 0);
                        obj.put("page_size", ( pageSize+unreportedMembers.size()));
                        refreshCount = NoticeSender.requestCheckInSelectedMembers(obj.toString());
                        activeRequestId = refreshCount;
                    }catch (Exception e){

                    }
                }else if(listMode==1){

                    // Mode 1 already holds the full list, so loading more just completes.
                    refreshListView.completeRefresh();
                }else if(listMode==2){
                    // Search modes re-run the server search for searchResults.size() plus pageSize
                    // results from 0.
                    NoticeSender.searchUnreportedCheckInMembers(ChatActivity.currentGroup2.getGroupId(), checkInId, 0, searchResults.size() + pageSize, currentSection);
                }else if(listMode==3){
                    NoticeSender.searchUnreportedCheckInMembers(ChatActivity.currentGroup2.getGroupId(), checkInId, 0, searchResults.size() + pageSize, currentSection);
                }
            }

        });
        // All three back buttons go through onBackPressed, so the static cleanup always runs.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        backButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        backButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Offline shows the network error. Otherwise, with completeStatus 0 a confirmation leads
        // to a close request, and with 1 a confirmation leads to a restart request. Connectivity
        // is checked again after confirming, because it can change while the dialog is open.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isKeyboardHidden){
                    isKeyboardHidden=true;
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                if(Constants.isOffline){
                    MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(ManagerCheckInActivity.this);
                    builder2.setMessage(R.string.network_error);
                    builder2.setTitle(R.string.dialog_title);
                    builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder2.setCancelable(true);
                    Dialog dialog2 = builder2.create();
                    dialog2.show();
                    return;
                }
                // The subject is bolded inside the confirmation text without escaping.
                if(completeStatus==0){
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ManagerCheckInActivity.this);
                    builder.setMessageSpanned(Html.fromHtml(getString(R.string.ChatActivity_str78).replace("[%1]", "<b>" + checkInSubject + "</b>")));
                    builder.setTitle(R.string.check_in_close_dialog_str5);
                    builder.setPositiveButton(R.string.ManagerCheckInActivity_str14, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if(Constants.isOffline){
                                MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(ManagerCheckInActivity.this);
                                builder2.setMessage(R.string.network_error);
                                builder2.setTitle(R.string.dialog_title);
                                builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder2.setCancelable(true);
                                Dialog dialog2 = builder2.create();
                                dialog2.show();
                                return;
                            }
                            try {
                                // The close dialog stays until case 4 sees the close from
                                // Constants.shortNum.
                                if(closeDialog!=null)closeDialog.show();
                                JSONObject obj = new JSONObject();
                                obj.put("group_id", ChatActivity.currentGroup2.getGroupId());
                                obj.put("check_in_id", checkInId);
                                String closeNickName = ChatActivity.currentGroup2.getNickName();
                                boolean hasAlias = false;
                                boolean hasOfficialAlias = false;
                                // With role 0 and a non-empty alias, the alias becomes both the
                                // sender name and close_sender_alias. With another role and a
                                // non-empty avatar URL, that URL is sent as the alias. Otherwise
                                // the alias is "".
                                if(ChatActivity.currentGroup2.getAlias() != null && !ChatActivity.currentGroup2.getAlias().trim().equals("") && ChatActivity.currentGroup2.getRole() == 0){
                                    hasAlias = true;
                                    closeNickName = ChatActivity.currentGroup2.getAlias();
                                }
                                if(ChatActivity.currentGroup2.getAvatarUrl() != null && !ChatActivity.currentGroup2.getAvatarUrl().trim().equals("") && ChatActivity.currentGroup2.getRole() != 0){
                                    hasOfficialAlias = true;
                                }
                                if(hasAlias){
                                    obj.put("close_sender_alias", ChatActivity.currentGroup2.getAlias());
                                }else if(hasOfficialAlias){
                                    obj.put("close_sender_alias", ChatActivity.currentGroup2.getAvatarUrl());
                                }else {
                                    obj.put("close_sender_alias", "");
                                }
                                obj.put("close_sender_name", closeNickName);
                                obj.put("close_sender_user_id", Constants.shortNum);
                                obj.put("device_uuid", UUIDUtils.getDeviceUUID(Constants.mContext));
                                // This button does not keep the request id, while closeButton2
                                // stores it in closeRequestId.
                                NoticeSender.sendCheckInClosedRequest(obj.toString());
                            }catch (Exception e){

                            }
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
                    Dialog dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.show();
                }else {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ManagerCheckInActivity.this);
                    builder.setMessageSpanned(Html.fromHtml(getString(R.string.ChatActivity_str97).replace("[%1]", "<b>"+checkInSubject+"</b>")));
                    builder.setTitle(R.string.ChatActivity_str99);
                    builder.setPositiveButton(R.string.ChatActivity_str98, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if(Constants.isOffline){
                                MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(ManagerCheckInActivity.this);
                                builder2.setMessage(R.string.network_error);
                                builder2.setTitle(R.string.dialog_title);
                                builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder2.setCancelable(true);
                                Dialog dialog2 = builder2.create();
                                dialog2.show();
                                return;
                            }
                            try {
                                // cancelDialog is shown only when set. The restart request takes
                                // the group and check-in ids directly, not the JSON built above.
                                if(cancelDialog!=null)cancelDialog.show();
                                JSONObject obj = new JSONObject();
                                obj.put("group_id", ChatActivity.currentGroup2.getGroupId());
                                obj.put("check_in_id", checkInId);
                                NoticeSender.sendCheckinRestartRequest(ChatActivity.currentGroup2.getGroupId(), checkInId);

                            }catch (Exception e){

                            }
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    Dialog dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        });
        // Same as the first close button, except that the close request id is kept in
        // closeRequestId for case 5.
        closeButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isKeyboardHidden){
                    isKeyboardHidden=true;
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                if(Constants.isOffline){
                    MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(ManagerCheckInActivity.this);
                    builder2.setMessage(R.string.network_error);
                    builder2.setTitle(R.string.dialog_title);
                    builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder2.setCancelable(true);
                    Dialog dialog2 = builder2.create();
                    dialog2.show();
                    return;
                }
                if(completeStatus==0){
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ManagerCheckInActivity.this);
                    builder.setMessageSpanned(Html.fromHtml(getString(R.string.ChatActivity_str78).replace("[%1]", "<b>"+checkInSubject+"</b>")));
                    builder.setTitle(R.string.check_in_close_dialog_str5);
                    builder.setPositiveButton(R.string.ManagerCheckInActivity_str14, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if(Constants.isOffline){
                                MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(ManagerCheckInActivity.this);
                                builder2.setMessage(R.string.network_error);
                                builder2.setTitle(R.string.dialog_title);
                                builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder2.setCancelable(true);
                                Dialog dialog2 = builder2.create();
                                dialog2.show();
                                return;
                            }
                            try {
                                if(closeDialog!=null)closeDialog.show();
                                JSONObject obj = new JSONObject();
                                obj.put("group_id", ChatActivity.currentGroup2.getGroupId());
                                obj.put("check_in_id", checkInId);
                                String closeNickName = ChatActivity.currentGroup2.getNickName();
                                boolean hasAlias = false;
                                boolean hasOfficialAlias = false;
                                if(ChatActivity.currentGroup2.getAlias() != null && !ChatActivity.currentGroup2.getAlias().trim().equals("") && ChatActivity.currentGroup2.getRole() == 0){
                                    hasAlias = true;
                                    closeNickName = ChatActivity.currentGroup2.getAlias();
                                }
                                if(ChatActivity.currentGroup2.getAvatarUrl() != null && !ChatActivity.currentGroup2.getAvatarUrl().trim().equals("") && ChatActivity.currentGroup2.getRole() != 0){
                                    hasOfficialAlias = true;
                                }
                                if(hasAlias){
                                    obj.put("close_sender_alias", ChatActivity.currentGroup2.getAlias());
                                }else if(hasOfficialAlias){
                                    obj.put("close_sender_alias", ChatActivity.currentGroup2.getAvatarUrl());
                                }else {
                                    obj.put("close_sender_alias", "");
                                }
                                obj.put("close_sender_name", closeNickName);
                                obj.put("close_sender_user_id", Constants.shortNum);
                                obj.put("device_uuid", UUIDUtils.getDeviceUUID(Constants.mContext));
                                // The stored id lets case 5 treat a reply carrying it as a detail
                                // refresh.
                                closeRequestId = NoticeSender.sendCheckInClosedRequest(obj.toString());
                            }catch (Exception e){

                            }
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
                    Dialog dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.show();
                }else {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ManagerCheckInActivity.this);
                    builder.setMessageSpanned(Html.fromHtml(getString(R.string.ChatActivity_str97).replace("[%1]", "<b>"+checkInSubject+"</b>")));
                    builder.setTitle(R.string.ChatActivity_str99);
                    builder.setPositiveButton(R.string.ChatActivity_str98, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if(Constants.isOffline){
                                MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(ManagerCheckInActivity.this);
                                builder2.setMessage(R.string.network_error);
                                builder2.setTitle(R.string.dialog_title);
                                builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder2.setCancelable(true);
                                Dialog dialog2 = builder2.create();
                                dialog2.show();
                                return;
                            }
                            try {
                                if(cancelDialog!=null)cancelDialog.show();
                                JSONObject obj = new JSONObject();
                                obj.put("group_id", ChatActivity.currentGroup2.getGroupId());
                                obj.put("check_in_id", checkInId);
                                NoticeSender.sendCheckinRestartRequest(ChatActivity.currentGroup2.getGroupId(), checkInId);

                            }catch (Exception e){

                            }
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    Dialog dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        });
        // Sends this user's report with the selected option and trimmed comment, after storing a
        // type-102 entity in ChatActivity.groupMap under the check-in id. The reply comes to case
        // 3 while reportDialog is showing.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isKeyboardHidden){
                    isKeyboardHidden=true;
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                if(Constants.isOffline){
                    MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(ManagerCheckInActivity.this);
                    builder2.setMessage(R.string.network_error);
                    builder2.setTitle(R.string.dialog_title);
                    builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder2.setCancelable(true);
                    Dialog dialog2 = builder2.create();
                    dialog2.show();
                    return;
                }
                try {
                    // The dialog must still be showing when case 3 arrives, or the success path
                    // falls through to a detail request.
                    if(reportDialog!=null)reportDialog.show();
                    JSONObject obj = new JSONObject();
                    obj.put("group_id", ChatActivity.currentGroup2.getGroupId());
                    JSONObject report = new JSONObject();
                    report.put("check_in_id", checkInId);
                    long optionId = 0;
                    String checkInOptionName = "";
                    // The last selected option wins. The tap listener keeps at most one selected,
                    // and the id stays 0 when none is.
                    for(int i=0;i<optionList.size();i++){
                        if(optionList.get(i).isSelected()){
                            optionId = optionList.get(i).getOptionId();
                            checkInOptionName = optionList.get(i).getOptionName();
                        }
                    }
                    report.put("check_in_option_id", optionId);
                    report.put("check_in_id", checkInId);
                    report.put("comment", commentEdit.getText().toString().trim());
                    obj.put("report", report);

                    // The entity records the check-in, option, comment and this user as the only
                    // reporter, built from currentGroup2's nickname. A failure is ignored and the
                    // report is still sent.
                    try {
                        MessageEntity messageEntity = new MessageEntity();
                        messageEntity.setUserId(Constants.shortNum);
                        messageEntity.setCheckInId(checkInId);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("check_in_id", checkInId);
                        jsonObject.put("check_in_subject", checkInSubject);
                        jsonObject.put("comment", commentEdit.getText().toString().trim());
                        jsonObject.put("check_in_option_id", optionId);
                        jsonObject.put("check_in_option_name", checkInOptionName);
                        JSONArray jsonArray = new JSONArray();
                        JSONObject user = new JSONObject();
                        user.put("id", Constants.shortNum);
                        user.put("member_type", 0);
                        user.put("name", ChatActivity.currentGroup2.getNickName());
                        jsonArray.put(user);
                        jsonObject.put("report_users", jsonArray);
                        messageEntity.setContent(jsonObject.toString());
                        messageEntity.setMessageType((byte)102);
                        messageEntity.setSubject(checkInSubject);
                        messageEntity.setGroupId(ChatActivity.currentGroup2.getGroupId());
                        ChatActivity.groupMap.put("" + checkInId, messageEntity);

                    }catch (Exception e){

                    }
                    obj.put("device_uuid", UUIDUtils.getDeviceUUID(Constants.mContext));
                    // The request id is stored in sortState.
                    sortState = NoticeSender.requestCheckInReport(obj.toString());
                }catch (Exception e){

                }

            }
        });

        // Hides the keyboard, resets all three icons, then highlights the chosen tab. Tab two
        // refreshes its list when needed, and tab three scrolls its form to the top through case
        // 11.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                if (!isKeyboardHidden) {
                    isKeyboardHidden = true;
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // All three icons are reset first, so only the chosen tab shows its current icon.
                imageList.get(0).setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_reported));
                imageList.get(1).setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_unreported));
                imageList.get(2).setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_my_report));
                if(s.equalsIgnoreCase("one")){
                    BackgroundViewModel.alertCount = 0;
                    ManagerCheckInActivity.this.currentTab = 0;
                    imageList.get(0).setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_reported_current));
                }else if(s.equalsIgnoreCase("two")){
                    BackgroundViewModel.alertCount = 1;
                    ManagerCheckInActivity.this.currentTab = 1;
                    imageList.get(1).setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_unreported_current));
                    // A non-empty search is re-run through case 14: at once in selection modes,
                    // after 500 ms otherwise.
                    if (!searchEditText.getText().toString().equals("")) {
                        Message message = new Message();
                        message.what = 14;
                        message.arg1 = ManagerCheckInActivity.this.alphaIndex;
                        message.getData().putBoolean("isNeedShowDialog", false);
                        if (listMode == 1 || listMode == 3) {
                            handler.sendMessage(message);
                        } else {
                            handler.sendMessageDelayed(message, 500);
                        }
                    } else if (unreportedMembers.size() < pageSize && unreportedMembers.size() < checkInTime) {
                        if (listMode == 0) {
                            try {
                                // The confirm dialog shows only when the list is empty while the
                                // count is above zero.
                                if (unreportedMembers.size() == 0 && checkInTime != 0) {
                                    if (confirmDialog != null && confirmDialog.isShowing() == false) {
                                        confirmDialog.show();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                isRefreshing = true;
                                JSONObject obj = new JSONObject();
                                obj.put("group_id", ChatActivity.currentGroup2.getGroupId());
                                obj.put("check_in_id", checkInId);
                                obj.put("check_in_option_id", -1);
                                obj.put("page_start", 0);
                                obj.put("page_size", (pageSize));
                                refreshCount = NoticeSender.requestCheckInSelectedMembers(obj.toString());
                                activeRequestId = refreshCount;
                            } catch (Exception e) {

                            }
                        } else if (listMode == 1) {

                            refreshListView.completeRefresh();
                        } else if (listMode == 2) {
                            NoticeSender.searchUnreportedCheckInMembers(ChatActivity.currentGroup2.getGroupId(), checkInId, 0, pageSize, currentSection);
                        } else if (listMode == 2) {
                            NoticeSender.searchUnreportedCheckInMembers(ChatActivity.currentGroup2.getGroupId(), checkInId, 0, pageSize, currentSection);
                        }
                    }
                }else if(s.equalsIgnoreCase("three")){
                    BackgroundViewModel.alertCount = 1;
                    ManagerCheckInActivity.this.currentTab = 2;
                    imageList.get(2).setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_my_report_current));
                    // A delay of 100 ms lets the tab switch finish before case 11 scrolls the
                    // form.
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(11, 100);
                    }
                }
                updateTabTextColors();
            }
        });
    }
}
