package com.zallania.jalsatec.checkin.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseTabActivity;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.SideBar;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.application.BackgroundViewModel;
import com.zallania.android.mobile_emergency.app.activity.MaxByteLengthEditText;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.MeActivity;
import com.zallania.jalsatec.activity.main.MyiPassWebViewActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.checkin.adapter.CheckInReportedOptionAdapter;
import com.zallania.jalsatec.checkin.adapter.CheckInUnReportedAdapter;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.GroupInfo2;
import com.zallania.jalsatec.entity.GroupMemberInfo;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.OpenIntentUtils;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.jalsatec.utils.UUIDUtils;
import com.zallania.jalsatec.widget.pullToRefresh.CustomRefreshListView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import model.CheckInEntity;
import model.CheckInOption;

import logging.DebugLog;
import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for one check-in, opened with its status JSON in the intent extra
 * "checkInSelectedStatusJson". It lets the user pick one option and submit, shows per-option
 * reported counts, lists unreported members, and can report on a chosen member's behalf (case 12).
 * Most work arrives as messages on checkInHandler.
 */
public class ManagerCheckInActivity extends BaseTabActivity
{
	String checkInStatusJson = "";
	String checkInDetailsJson = "";
	
	ScrollView scrollView;
	RelativeLayout headerLayout;
	TextView descriptionView;
	TextView backText;
	
	LinearLayout optionsLayout;
	TextView statusText;
	TextView submitButton;
	MaxByteLengthEditText commentEdit;
	ImageView backButton;
	ImageView backButton3;
	TextView closeButton2;
	TextView actionButton;
	
	TabHost tabHost;
	View loadingView;
	
	ContentDialog loadingDialog;
	ContentDialog closeDialog;
	ContentDialog progressDialog;
	ContentDialog reportDialog;
	ContentDialog confirmDialog;
	ContentDialog submitDialog;
	
	/**
	 * Static so other components can post to it. Case 17 sets it to null before finishing, so
	 * senders must null-check it.
	 */
	public static Handler checkInHandler;
	
	CustomRefreshListView refreshListView;
	TextView primaryButton;
	ListView contactListView;
	EditText searchEditText;
	SideBar sideBar;
	CheckInReportedOptionAdapter reportedAdapter;
	CheckInUnReportedAdapter unreportedAdapter;
	/**
	 * Only read in case 7, for the header row's end time and duration.
	 */
	CheckInEntity searchAdapter;
	
	GroupMemberInfo reportEntity;

	public static boolean keyboardHidden = true;
	public static boolean exiting = true;
	
	long checkInId = 0;
	String checkInSubject = "";
	int reportState = 0;
	String checkInComment = "";
	boolean hasSelectedOption = false;
	List<CheckInOption> optionList = new ArrayList<>();// options
	ImageView[] imageArray;// option selection array
	/**
	 * Holds the ids of members already reported (filled in case 7). Case 6 skips any unreported
	 * member whose id is in here.
	 */
	Map<String, String> pinyinMap = new HashMap<>();
	/**
	 * Option lists from case 7 pushes, keyed by the push's version as a string.
	 */
	Map<String, List<CheckInOption>> optionCache = new HashMap<>();
	long checkInStartTime = 0;
	String pendingTag = "";
	
	int maxCount = 1000;
	/**
	 * Sequence of the last case 8/9 unreported request. When a response carries this sequence,
	 * case 6 clears the member map before refilling it.
	 */
	int pageIndex = 0;
	int refreshCount = 0;
	int loadedCount = 0;
	/**
	 * Highest case 7 version applied so far. Pushes at or below it are cached but not shown.
	 */
	long latestVersion = 0;
	HashMap<String, CheckInOption> optionById = new HashMap<>();
	List<CheckInOption> displayList = new ArrayList<>();
	int optionSeq = 0;
	/**
	 * Sequence of the check-in info request sent after a report (case 3). Case 5 routes the
	 * response with this sequence to its refresh branch.
	 */
	int closeRequestId = 0;
	boolean isRefreshing = false;
	boolean isLoadingMore = false;
	int currentTab = 0;
	/**
	 * Page size for unreported and search requests. Case 6 compares the returned count with it to
	 * stop load-more.
	 */
	int pageSize = 50;
	/**
	 * Only a case 6 response whose msgSeq equals this is applied. Every unreported request stores
	 * its returned sequence here, so an earlier request's reply is ignored.
	 */
	int activeRequestId = 0;
	int completeStatus = 0;
	int listMode = 0; // 0 and 1 - member lists, 2 and 3 - searching within mode 0 and mode 1
	
	String currentSection = "";
	/**
	 * Search token. Cases 14 and 19 drop any message whose arg1 differs from it, so senders stamp
	 * arg1 with the current value.
	 */
	int alphaIndex = 0;
	
	public List<ImageView> imageList = new ArrayList<>();
	/**
	 * Insertion-ordered. Putting an id that is already present keeps its original position and
	 * replaces the member.
	 */
	LinkedHashMap<String, GroupMemberInfo> unreportedMemberMap = new LinkedHashMap<>();
	List<GroupMemberInfo> unreportedMembers = new ArrayList<>();
	List<GroupMemberInfo> searchResults = new ArrayList<>();
	LinkedHashMap<String, GroupMemberInfo> selectedMembers = new LinkedHashMap<>();
	
	ConcurrentHashMap<String, Integer> alphaPositions = new ConcurrentHashMap<>();
	long unreportedTotal = 0;
	GroupMemberInfo currentPerson = null;
	
	/**
	 * Builds the dialogs and the handler, then reads the check-in from the intent and inflates one
	 * row per option. The handler must exist before any request is sent, because responses come
	 * back through it.
	 */
	public void initViews()
	{
		closeDialog = new ContentDialog(this, R.layout.view_tips_loading2);
		closeDialog.setCancelable(true);
		closeDialog.setCanceledOnTouchOutside(true);
		
		progressDialog = new ContentDialog(this, R.layout.view_tips_loading2);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);
		
		reportDialog = new ContentDialog(this, R.layout.view_tips_loading2);
		reportDialog.setCancelable(true);
		reportDialog.setCanceledOnTouchOutside(true);

		// Runs on the thread that created it. Cases that end with return instead of break skip
		// super.handleMessage at the bottom.
		checkInHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1: {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						// The detail JSON is kept in checkInDetailsJson before parsing.
						// isLoadingMore is cleared here, which lets case 7 apply pushes again.
						checkInDetailsJson = msg.getData().getString("jsonData");
						handleCheckInDetail(checkInDetailsJson);
						isLoadingMore = false;
						break;
					}
					case 2: { // check-in closed
						try {
							String jsonData = msg.getData().getString("jsonData");
							JSONObject payloadJson = new JSONObject(jsonData);
							int msgSeq = msg.getData().getInt("msgSeq");
							int result = payloadJson.getInt("result");
							long group_id = payloadJson.getLong("group_id");
							long group_id1 = payloadJson.getLong("group_id");
							long chk_id = payloadJson.getLong("check_in_id");
							long close_id = payloadJson.getLong("close_id");
							// Nothing happens unless result is 1, including leaving the screen.
							if (result == 1) {
								long sender_id = payloadJson.getLong("close_sender_user_id");
								String sender_alias = payloadJson.getString("close_sender_alias");
								long close_time = payloadJson.getLong("close_time");
								String chkSubject = payloadJson.getString("check_in_subject");
								String sender_name = payloadJson.getString("close_sender_name");

								MessageEntity chkCloseEntity = new MessageEntity();
								chkCloseEntity.setSenderName(sender_name);
								chkCloseEntity.setCheckInId(checkInId);
								chkCloseEntity.setSenderId(sender_id);
								// close_time is divided by 1000 with truncation: 1500999 becomes
								// 1500.
								chkCloseEntity.setSendTime(close_time / 1000);
								chkCloseEntity.setCreateTime(close_time / 1000);
								chkCloseEntity.setContent(chkSubject);
								chkCloseEntity.setReadStatus((byte) 1);
								chkCloseEntity.setJsonData(jsonData);
								chkCloseEntity.setMessageType((byte) 101);
								chkCloseEntity.setGroupId(group_id);
								chkCloseEntity.setMessageId(close_id);

								// With sender type 0, a non-empty alias only sets the flag. With
								// type 1, the alias replaces the name, but only when groupTypeMap
								// has this group with byte value 0.
								if (chkCloseEntity.getSenderType() == 0 && sender_alias != null && !sender_alias.equals("")) {
									chkCloseEntity.setHasAlias(true);
								} else if (chkCloseEntity.getSenderType() == 1 && sender_alias != null && !sender_alias.equals("")
										&& NoticeGroupsActivity.groupTypeMap.get("" + group_id) != null
										&& NoticeGroupsActivity.groupTypeMap.get("" + group_id).byteValue() == 0) {
									chkCloseEntity.setSenderName(sender_alias);
									chkCloseEntity.setAliasUsed(true);
								}

								boolean isGroupNotifyButtonPress = false;
								if (NoticeGroupsActivity.groupList != null) {
									for (GroupEntity temp : NoticeGroupsActivity.groupList) {
										if (group_id == temp.getGroupId()) {
											isGroupNotifyButtonPress = temp.isNotifyButtonPressed();
											break;
										}
									}
								}

								if (MainActivity.mainHandler != null) {
									Message msg23 = new Message();
									msg23.what = 33;
									msg23.getData().putSerializable("messageEntity", chkCloseEntity);
									MainActivity.mainHandler.sendMessage(msg23);
								}

								// The zeroing comes after the post to the main handler and before
								// the database insert. So the stored row has sender id 0 for an
								// anonymous close by someone else.
								if (chkCloseEntity.getSenderId() != Constants.shortNum && chkCloseEntity.isAnonymous()) {
									chkCloseEntity.setSenderId(0);
								}

								MessageDao messageDao = new MessageDao();
								// Deduplicates on group, check-in and close id. A repeated close
								// skips the insert, unread count and badge, but still marks the
								// check-in closed and navigates below.
								if (!messageDao.existsCheckInClose(group_id, chk_id, close_id)) {
									// The insert happens only when no chat screen is current and
									// no chat handler exists. Otherwise the entity goes to the
									// chat handler as what=10 under the key "message".
									if (!(Constants.mContext instanceof ChatActivity) && ChatActivity.chatHandler == null) {
										GroupEntity groupEntity = MainActivity.groupMap.get("" + chkCloseEntity.getGroupId());
										if (chkCloseEntity.getSenderId() != Constants.shortNum) {
											messageDao.insertMessage(chkCloseEntity, Constants.account);
											groupEntity = MainActivity.groupMap.get("" + chkCloseEntity.getGroupId());
											if (groupEntity != null) {
												MessageEntity lastMessage = groupEntity.getLastMessageEntity();
												if (lastMessage == null) {
													groupEntity.setLastMessageEntity(chkCloseEntity);
												} else if (lastMessage.getSendTime() < chkCloseEntity.getSendTime()) {
													groupEntity.setLastMessageEntity(chkCloseEntity);
												}
											} else {
												// If the group is not loaded yet, the entity is
												// parked in pendingLastMessages under the same
												// newer-wins rule.
												MessageEntity lastMessage = MainActivity.pendingLastMessages.get("" + chkCloseEntity.getGroupId());
												if (lastMessage == null) {
													MainActivity.pendingLastMessages.put("" + chkCloseEntity.getGroupId(), chkCloseEntity);
												} else if (lastMessage.getSendTime() < chkCloseEntity.getSendTime()) {
													MainActivity.pendingLastMessages.put("" + chkCloseEntity.getGroupId(), chkCloseEntity);
												}
												DebugLog.log("appdebug", "GetMessage setLastMessageEntity groupEntity==null");
											}
											MainActivity.lastMessageMap.put("" + chkCloseEntity.getGroupId(), chkCloseEntity);

											if (Constants.mContext != null && (chkCloseEntity.getSenderId() != Constants.shortNum || chkCloseEntity.getMessageType() == 11)) {
												// Unread counts live in a per-account preferences
												// file, keyed by group id, and go up by one per
												// stored close. commit() writes synchronously before
												// continuing.
												SharedPreferences creatGSP = Constants.mContext.getSharedPreferences(Constants.account + "unread_info", Context.MODE_PRIVATE);
												SharedPreferences.Editor editor = creatGSP.edit();
												int unread_count = creatGSP.getInt("" + chkCloseEntity.getGroupId(), 0) + 1;
												editor.putInt("" + chkCloseEntity.getGroupId(), unread_count);
												editor.commit();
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
										Message msg1 = Message.obtain();
										Bundle b = new Bundle();
										b.putSerializable("message", chkCloseEntity);
										msg1.setData(b);
										msg1.what = 10;
										ChatActivity.chatHandler.sendMessage(msg1);
									}
									if (BackgroundViewModel.isAppInBackground) {
										NoticeSender.resetBadge(Constants.mContext, Constants.backgroundUnReadCount);
									}
								}
								// A failure here is swallowed so the navigation below still runs.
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

								// Leaves the screen only when the close is for this check-in in
								// the group currently open in chat.
								if (checkInId == chk_id && ChatActivity.currentGroup != null && group_id1 == ChatActivity.currentGroup.getGroupId()) {
									if (Constants.mContext != null && Constants.mContext instanceof ManagerCheckInActivity) {
										// 退入到群
										for (int i = 0; i < Constants.activities.size(); i++) {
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
									// Runs whenever the ids match, even if this activity is not
									// the current context and the stack was left alone.
									ManagerCheckInActivity.this.onBackPressed();
								}
							}
						} catch (Exception e) {
						}
						break;
					}
					case 11: // info List
						// Brings the option list back to the top.
						if (scrollView != null) {
							scrollView.scrollTo(0, 0);
						}
						break;
					case 14: // options reply list
						// The search text is re-read from the field rather than taken from the
						// message, so the newest text is always the one acted on.
						if (msg.arg1 == alphaIndex) { // 只接受最新的一个搜索内容
							currentSection = searchEditText.getText().toString().trim();
							// An empty search returns from search modes to their base mode: 2
							// becomes 0 and 3 becomes 1.
							if (currentSection.equals("")) {
								if(listMode == 2 || listMode == 0) {
									listMode = 0;
								} else if(listMode == 3 || listMode == 1){
									listMode = 1;
								}

								// Takes out the header row that modes 1 and 3 insert at index 0 in
								// case 6, so it isn't kept as a member.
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
									// Modes 1 and 3 request with page_size -1 and are not paged.
									// The other modes request pageSize rows from row 0.
									if(listMode == 1 || listMode == 3) {
										obj.put("page_size", -1);
									} else {
										obj.put("page_size", pageSize);
									}
									
									// The returned sequence is stored in activeRequestId so case 6
									// accepts only this reply.
									loadedCount = NoticeSender.requestCheckInSelectedMembers(obj.toString());
									activeRequestId = loadedCount;
								} catch (Exception e) {
								}
								// A new adapter is built so it gets the current listMode. Its
								// listener enables actionButton (blue) only in modes 1 and 3 and
								// only while something is selected; otherwise the button is greyed
								// out.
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
								// Non-empty search in selection mode: switches to 3 and filters
								// the loaded members by case-insensitive substring of the trimmed
								// name. The same filter is used for mode 0 → 2 below.
								if (listMode == 1 || listMode == 3) {
									listMode = 3;
									searchResults.clear();
									if (!currentSection.trim().equals("")) {
										for (int iii = 0; iii < unreportedMembers.size(); iii++) {
											if (unreportedMembers.get(iii).getUserName().toLowerCase().trim().indexOf(currentSection.toLowerCase().trim()) >= 0) {
												searchResults.add(unreportedMembers.get(iii));
											}
										}
									}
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
									listMode = 2;
									searchResults.clear();
									if (!currentSection.trim().equals("")) {
										for (int iii = 0; iii < unreportedMembers.size(); iii++) {
											if (unreportedMembers.get(iii).getUserName().toLowerCase().trim().indexOf(currentSection.toLowerCase().trim()) >= 0) {
												searchResults.add(unreportedMembers.get(iii));
											}
										}
									}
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
							
								// Defaults to true. Internal re-searches from cases 7 and 8 pass
								// false so no dialog pops up.
								boolean isNeedShowDialog = msg.getData().getBoolean("isNeedShowDialog", true);
								if (confirmDialog != null && isNeedShowDialog) {
									confirmDialog.show();
								}
								
								// Cleared only after the local filter above has read the list.
								// Moving the clear earlier would leave the filter with nothing to
								// search.
								unreportedMembers.clear();
								unreportedMemberMap.clear();
								unreportedAdapter.setSearchKey(currentSection);
								unreportedAdapter.notifyDataSetChanged();

								long gid = ChatActivity.currentGroup.getGroupId();
								// Server-side search from row 0. Its reply arrives as case 15.
								NoticeSender.searchUnreportedCheckInMembers(gid, checkInId, 0, pageSize, currentSection);
							}
						}
						break;
					case 13: // First Report List
						// Acts only when completeStatus is 1. A result of 1 for a different
						// check-in does nothing.
						if (completeStatus == 1) {
							try {
								String jsonData = msg.getData().getString("data");
								int msgSeq = msg.getData().getInt("msgSeq");
								JSONObject payloadJson = new JSONObject(jsonData);
								int result = payloadJson.getInt("result");
								if (result == 1) {
									JSONObject chkJson = payloadJson.getJSONObject("check_in");
									long chk_id = chkJson.getLong("check_in_id");
									if (chk_id == checkInId) {
										// 退入到群
										for (int i = 0; i < Constants.activities.size(); i++) {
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
										// Marked closed before leaving, so the chat screen does
										// not treat the check-in as still open.
										ChatActivity.isCheckInOpen = false;
										ManagerCheckInActivity.this.onBackPressed();
									}
								} else {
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
					case 17: // send comment done
						// Runs only while reportDialog is still showing. Once it has been
						// dismissed, a late or repeated message is a no-op.
						if (reportDialog != null) {
							if (reportDialog.isShowing()) {
								reportDialog.dismiss();
								String exploreUrl = msg.getData().getString("exploreUrl");
								GroupInfo2 tipTypeEntity = (GroupInfo2) msg.getData().getSerializable("tipTypeEntity");

								ChatActivity.isCheckInOpen = false;
								ManagerCheckInActivity.exiting = true;
								// toggleSoftInput flips the keyboard, so it is called only when
								// the keyboard is recorded as showing. Otherwise it would open it.
								if (!keyboardHidden) {
									keyboardHidden = true;
									InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); // hide/show the soft keyboard
									imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
								}
								// Cleared before finish so later posts see no handler.
								checkInHandler = null;
								if (ChatActivity.needReturnToChat) {
									if (ChatActivity.chatActivities.size() > 0) {
										// Same removal pattern as the activity list: i-- re-checks
										// the index after each remove.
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
									// NEW_TASK is added because the chat screen is started while
									// this activity is finishing.
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									ManagerCheckInActivity.this.startActivity(intent);
								}

								// A non-empty exploreUrl wins. The tip screen opens only when
								// there is no URL.
								if (exploreUrl != null && !exploreUrl.equals("")) {
									Uri my_explore_Uri = Uri.parse(exploreUrl);
									OpenIntentUtils.openSysBrowser(ManagerCheckInActivity.this, my_explore_Uri);
								} else {
									if (tipTypeEntity != null) {
										Intent in_card = new Intent(ManagerCheckInActivity.this, TipTypeActivity.class);
										in_card.putExtra("tip", tipTypeEntity);
										in_card.putExtra("listType", (int) tipTypeEntity.getBullyType());
										in_card.putExtra("isCheckInReport", true);
										startActivity(in_card);
									}
								}
								// Always finishes, whichever follow-up screen was opened.
								finish();
							}
						}
						break;
					case 6: { // unreported list
						try {
							String jsonData = msg.getData().getString("jsonData");
							int msgSeq = msg.getData().getInt("msgSeq");
							JSONObject payloadJson = new JSONObject(jsonData);
							int result = payloadJson.getInt("result");
							long group_id = payloadJson.getLong("group_id");
							// Replies for another group, or for an earlier request, are dropped
							// before any UI change.
							if (ChatActivity.currentGroup != null && group_id == ChatActivity.currentGroup.getGroupId()) {
								if (activeRequestId == msgSeq) {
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
									int option_id = payloadJson.getInt("check_in_option_id");
									// A reply to the case 8/9 request rebuilds from scratch.
									// Replies to other requests add on top of what is already in
									// the map.
									if (pageIndex != 0) {
										if (pageIndex == msgSeq) {
											unreportedMemberMap.clear();
										}
									}
									// Only replies for the "no option" query (-1) fill the
									// unreported list.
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
											GroupMemberInfo member = new GroupMemberInfo();
											member.setUserId(member_id);
											member.setUserName(member_name);
											member.setMemberType(member_type);

											GroupMemberInfo lMember = unreportedMemberMap.get(member_id + "");
											// 已报告的成员不加入
											if (pinyinMap.get(member_id + "") == null) {
												unreportedMemberMap.put(member_id + "", member);
											}
										}
										if (isRefreshing) {
											isRefreshing = false;
											if(refreshListView != null) {
												refreshListView.completeRefresh();
												// A short page ends load-more. With pageSize 50, a
												// page of 37 disables it.
												if(memberCount < pageSize) {
													refreshListView.setLoadMoreEnable(false);
												}
											}
										}

										unreportedMembers.clear();
										Iterator<String> it3 = unreportedMemberMap.keySet().iterator();
										int pos = -1;
										// insertion index for members sorted under "#"
										int hashPos = -1;
										while (it3.hasNext()) {
											String key = it3.next();
											GroupMemberInfo meb = unreportedMemberMap.get(key);
											// In modes 1 and 3, rows whose sort letter is "#" are
											// inserted as a run behind hashPos. With sort letters
											// [A, #, C, #] the list becomes [A, #, #, C]. Modes 0
											// and 2 keep map order.
											if(listMode != 0 && listMode != 2) {
												pos++;
												String headerStr = ManagerCheckInActivity.sortLetterOf(ManagerCheckInActivity.this, meb.getUserName());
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
										
										if (listMode == 1 || listMode == 3) {
											// The alpha index is built before the header row goes
											// in at index 0.
											alphaPositions = buildAlphaIndex(unreportedMembers);
											unreportedMembers.add(0, reportEntity);
										}

										// An existing adapter is updated in place, so it keeps its
										// list reference and selection.
										if (unreportedAdapter != null) {
											unreportedAdapter.update(currentSection,listMode);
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
					case 3: { // I got the comment report
						String jsonData3 = msg.getData().getString("jsonData");
						// chk_id is assigned inside the try. The break in the catch is what keeps
						// it definitely assigned for the request at the end.
						long chk_id;
						try {
							int msgSeq = msg.getData().getInt("msgSeq");
							JSONObject payloadJson = new JSONObject(jsonData3);
							int res = payloadJson.getInt("result");
							String result_desc = "";
							try {
								result_desc = payloadJson.getString("result_desc");
							} catch (Exception e) {
							}
							long group_id = payloadJson.getLong("group_id");
							JSONObject repJson = payloadJson.getJSONObject("report");
							chk_id = repJson.getLong("check_in_id");
							// Reports for another check-in, or while not in a group, are ignored.
							if (chk_id != checkInId || !Constants.isInGroup) {
								break;
							}
							if (ChatActivity.currentGroup == null || ChatActivity.currentGroup.getGroupId() != group_id) {
								break;
							}
							// On failure the report dialog is closed and one dialog is shown. Each
							// return skips super.handleMessage.
							if (res != 1) {
								if (reportDialog != null) {
									if (reportDialog.isShowing()) {
										reportDialog.dismiss();
									}
								}
								// A closed check-in gets a non-cancelable dialog whose OK leaves
								// this screen, or finishes whatever activity is current.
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
							// Handles the success only while this activity is current and the
							// report dialog is up. Other successes fall through to the info
							// request below.
							if (Constants.mContext != null && Constants.mContext instanceof ManagerCheckInActivity) {
								if (reportDialog != null && reportDialog.isShowing()) {
									// With trigger_report, reportDialog is left showing. Case 17
									// acts only while it is showing, so dismissing it here would
									// stop case 17 from opening the tip.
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
										tipTypeEntity.setFileName(tip_file);
										tipTypeEntity.setBullyType((byte)bully_type);
										tipTypeEntity.setTimestamp(timestamp);
										tipTypeEntity.setCheckInId(assigned_check_in_id);
										tipTypeEntity.setCheckInOptionId(option_id);
										tipTypeEntity.setReportId(id);
										loadTipFile(tip_type, tip_file, tipTypeEntity);
										break;
									}
									// Without a trigger report, a successful report closes the
									// screen.
									reportDialog.dismiss();
									onBackPressed();
									break;
								}
							}
						} catch (Exception e) {
							Logger.log("appdebug","memberCheckInActivity error=" + e.toString());
							break;
						}
						try {
							JSONObject obj2 = new JSONObject();
							obj2.put("group_id", ChatActivity.currentGroup.getGroupId());
							obj2.put("check_in_id", chk_id);
							// The sequence is kept so case 5 treats the reply as a refresh of this
							// check-in.
							closeRequestId = NoticeSender.requestCheckInDetail(obj2.toString());
						} catch (Exception e) {
						}
						break;
					}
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
							// device_uuid is optional and stays empty when absent.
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
								chkCloseEntity.setAliasUsed(true);
							}
							
							boolean isGroupNotifyButtonPress = false;
							if (NoticeGroupsActivity.groupList != null) {
								for (GroupEntity temp : NoticeGroupsActivity.groupList) {
									if (group_id == temp.getGroupId()) {
										isGroupNotifyButtonPress = temp.isNotifyButtonPressed();
										break;
									}
								}
							}
							// Sound is wanted only for another user's close in a group whose
							// notify button is not pressed.
							boolean isNeedPlaySound = false;
							if (chkCloseEntity.getSenderId() != Constants.shortNum && isGroupNotifyButtonPress == false) {
								isNeedPlaySound = true;
							}
							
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
							// Skips the insert for a close already stored, and for the user's own
							// close made from this device. The user's own close from another
							// device is stored.
							if (!messageDao.existsCheckInClose(group_id, chk_id, close_id)
									&& (chkCloseEntity.getSenderId() != Constants.shortNum || chkCloseEntity.getSenderId() == Constants.shortNum
									&& !chkCloseEntity.getDeviceUuid().equals(UUIDUtils.getDeviceUUID(Constants.mContext)))) {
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

								if (BackgroundViewModel.isAppInBackground) {
									NoticeSender.resetBadge(Constants.mContext, Constants.backgroundUnReadCount);
								}
							}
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

							// For the check-in on screen, the main handler gets what=95 after a
							// one-second delay, but only for another user's close. For other
							// check-ins it is posted at once (below).
							if (checkInId == chk_id && ChatActivity.currentGroup != null && group_id1 == ChatActivity.currentGroup.getGroupId()) {
								if (MainActivity.mainHandler != null && chkCloseEntity.getSenderId() != Constants.shortNum) {
									Message msg1 = new Message();
									msg1.getData().putSerializable("checkInCloseMessageEntity", chkCloseEntity);
									msg1.getData().putBoolean("isNeedPlaySound", isNeedPlaySound);
									msg1.what = 95;
									MainActivity.mainHandler.sendMessageDelayed(msg1, 1000);
								}
								// The user's own close: the allow-list here leaves out
								// ManagerCheckInActivity, so this screen is finished and unlinked
								// as well.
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
									// Another user's close: CheckInListActivity is also kept.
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
					case 5: { // option selected or check-in info response
						// Dismissed for every case 5 reply, whichever request it answers.
						if (reportDialog != null && reportDialog.isShowing()) {
							reportDialog.dismiss();
						}
						try {
							String jsonData = msg.getData().getString("jsonData");
							int msgSeq = msg.getData().getInt("msgSeq");
							JSONObject payloadJson = new JSONObject(jsonData);
							int result = payloadJson.getInt("result");
							long group_id = payloadJson.getLong("group_id");
							// optionSeq is checked first, so a sequence equal to both fields takes
							// the submit path.
							if (optionSeq == msgSeq) {
								// Runs only while submitDialog is showing. A reply after the
								// dialog is gone is ignored.
								if (submitDialog != null && submitDialog.isShowing()) {
									submitDialog.dismiss();
									if (result == 1) {
										long chk_id = payloadJson.getJSONObject("check_in").getLong("check_in_id");
										// On success it submits for the user's own id, and only
										// once a member has been picked.
										if (currentPerson != null) {
											submitCheckIn(jsonData, chk_id, Constants.shortNum);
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
										String jsonData2 = messageDao.getCheckInJson(group_id, chk_id);
										// Stored JSON is patched only if the check-in already has
										// some. comment and the option list are overwritten and
										// the rest is kept.
										if (jsonData2 != null && !jsonData2.equals("")) {
											try {
												JSONObject jsonObj = new JSONObject(jsonData2);
												jsonObj.put("comment", comment);
												jsonObj.put("check_in_option_list", optionsJsonArr);

												messageDao.updateCheckInJson(group_id, chk_id, jsonObj.toString());
												if (ChatActivity.chatHandler != null) {
													Message msg2 = new Message();
													msg2.what = 105;
													msg2.getData().putLong("check_in_id", chk_id);
													msg2.getData().putLong("group_id", group_id);
													msg2.getData().putString("check_in_json_data", jsonObj.toString());
													ChatActivity.chatHandler.sendMessage(msg2);
												}
											} catch (Exception e) {
											}
										}

										// The screen is re-parsed only while still in the same
										// group and not finishing.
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
					case 7: { // a member reported
						// chk_id is assigned in the try. The break in the catch keeps it
						// definitely assigned for the request at the end.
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
							// These reads discard their values. They only make a payload that
							// lacks check_in_option_id, comment, report_time or member_name throw,
							// so the push is dropped in the catch.
							repJson.getLong("check_in_option_id");
							repJson.getString("comment");
							repJson.getLong("report_time");
							JSONObject memberJson = payloadJson.getJSONObject("member");
							memberJson.getString("member_name");
							List<GroupMemberInfo> reportUsers = new ArrayList<>();
							if (memberJson.has("report_users")) {
								JSONArray usersJsonArr = memberJson.getJSONArray("report_users");
								for (int i = 0; i < usersJsonArr.length(); i++) {
									JSONObject userJson = usersJsonArr.getJSONObject(i);
									String name = userJson.getString("name");
									long id = userJson.getLong("id");
									int member_type = userJson.has("member_type") ? userJson.getInt("member_type") : 0;
									GroupMemberInfo member = new GroupMemberInfo();
									member.setUserName(name);
									member.setUserId(id);
									member.setMemberType(member_type);
									reportUsers.add(member);
								}
							}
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
							// isInGroup is already true here, so this reduces to "not loading
							// more, or finishing". While a load-more is running the push is not
							// applied, and control goes to the detail re-request below.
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
									meb.setOptionId(option_id);
									meb.setReportedNum(option_reported_num);
									meb.setOptionName(option_text);
									meb.setOrder(option_order);
									// For ids known in optionById, name and order come from there,
									// so the push only supplies the reported count.
									CheckInOption meb2 = optionById.get("" + option_id);
									if (meb2 != null) {
										meb.setOptionName(meb2.getOptionName());
										meb.setOrder(meb2.getOrder());
									} else {
										DebugLog.log("appdebug", "check_in_detail_req what=7 has no data");
									}
									options.add(meb);
								}
								for (int i = 0; i < reportUsers.size(); i++) {
									// Recorded so later unreported pages (case 6) keep these
									// members out.
									pinyinMap.put("" + reportUsers.get(i).getUserId(), "" + reportUsers.get(i).getUserId());
								}
								optionCache.put("" + version, options);
								// Only a newer version updates counts and lists. With
								// latestVersion 7, a late version 6 is cached and changes nothing
								// on screen.
								if (version > latestVersion) {
									latestVersion = version;
									updateTabBadges(reported_member_num, unreported_member_num);
									// The header row always sits at index 0 of displayList, ahead
									// of the options.
									if (!isLoadingMore) {
										displayList.clear();
										CheckInOption header = new CheckInOption();
										header.setSubject(checkInSubject);
										header.setHeader(true);
										header.setStartTime(checkInStartTime);
										header.setPendingTag(pendingTag);
										if (searchAdapter != null) {
											header.setEndTime(searchAdapter.getEndTime());
											header.setDuration(searchAdapter.getDuration());
											header.setShowCountdown(true);
										}
										displayList.add(header);
										displayList.addAll(options);
										if (reportedAdapter != null) {
											reportedAdapter.notifyDataSetChanged();
										} else {
											reportedAdapter = new CheckInReportedOptionAdapter(displayList, ManagerCheckInActivity.this);
											contactListView.setAdapter(reportedAdapter);
										}
									}
									boolean removedFromSearch = false;
									// Each reported user leaves the map, the visible list and the
									// selection. Only the first matching row in each list is
									// removed.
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
									if (unreportedAdapter != null) {
										unreportedAdapter.notifyDataSetChanged();
									}
									Logger.log("appdebug", "isUnReportListViewShowAllItem2=" + refreshListView.isUnReportListViewShowAllItem());
									// If the search view lost a row, the search is re-run after
									// 500 ms with no dialog. arg1 carries alphaIndex so case 14
									// accepts it.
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
						// Reached only when the push was not applied. The full detail is requested
						// instead, and return skips super.handleMessage.
						try {
							JSONObject obj2 = new JSONObject();
							obj2.put("group_id", ChatActivity.currentGroup.getGroupId());
							obj2.put("check_in_id", chk_id);
							NoticeSender.requestCheckInDetail(obj2.toString());
						} catch (Exception e) {
						}
						return;
					}
					case 8: // charge more data
						// Set before the request. It holds back case 7 pushes until case 1 clears
						// it.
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
							if (!searchEditText.getText().toString().equals("")) {
								Message msg2 = new Message();
								msg2.what = 14;
								msg2.arg1 = alphaIndex;
								msg2.getData().putBoolean("isNeedShowDialog", false);
								// Modes 1 and 3 re-search at once. Other modes wait 500 ms.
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
								// Only mode 1 asks with page_size -1. Every other mode asks for
								// pageSize rows.
								if(listMode == 1) {
									obj.put("page_size", -1);
								} else {
									obj.put("page_size", pageSize);
								}
						
								// The map is cleared before the request, and the sequence stored
								// in pageIndex, so case 6 rebuilds from empty.
								if (unreportedMemberMap != null) {
									unreportedMemberMap.clear();
								}
								pageIndex = NoticeSender.requestCheckInSelectedMembers(obj.toString());
								activeRequestId = pageIndex;
							}
						} catch (Exception e) {
						}
						break;
					case 9:
						// Same as case 8 without the search handling: always reloads the
						// unreported list from row 0 with pageSize.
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
					case 12: // report for the chosen member
						// The message must carry "userEntity". Its user id is read straight away
						// and becomes currentPerson for the case 5 follow-up.
						currentPerson = (GroupMemberInfo) msg.getData().getSerializable("userEntity");
						submitCheckIn("", checkInId, currentPerson.getUserId());
						break;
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
							// Not cancelable, so the user can only leave through OK, which backs
							// out of the screen.
							dialog.setCancelable(false);
							dialog.show();
						} catch (Exception e) {
						}
						break;
					}
					case 18: // Refresh the option list
						// Refreshes only when the list is showing all its items. In mode 1 it just
						// ends the pull-to-refresh.
						if(refreshListView.isUnReportListViewShowAllItem()) {
							Logger.log("appdebug", "isUnReportListViewShowAllItem2 update list");
							if (listMode == 0) {
								try {
									// Lets case 6 end the refresh and check whether the page was
									// short.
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
						try {
							// The pull-to-refresh is ended whether or not the reply is used.
							refreshListView.completeRefresh();
							String jsonData = msg.getData().getString("data");
							JSONObject payloadJson = new JSONObject(jsonData);
							// Only the reply whose keywords match the current field text, ignoring
							// case and surrounding spaces, is used. Replies to earlier searches
							// are dropped.
							if (payloadJson.getInt("result") == 1 && payloadJson.getString("search_key_words").toLowerCase().trim().equals(searchEditText.getText().toString().toLowerCase().trim())) {// 只接受最新的一次搜索
								List<GroupMemberInfo> searchResultsNew = new ArrayList<>();
								try {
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
										GroupMemberInfo member = new GroupMemberInfo();
										member.setUserId(member_id);
										member.setUserName(member_name);
										member.setMemberType(member_type);
										searchResultsNew.add(member);
									}
								} catch (JSONException e) {
									// On a parse error the members read before it are still shown.
									e.printStackTrace();
								}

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
					case 16: // clear the search and restore the full list
						// Search and lists are reset before the new adapter is attached, so it
						// starts empty.
						currentSection = "";
						unreportedMembers.clear();
						unreportedMemberMap.clear();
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
						
						// Leaving selection mode: goes back to mode 0, reloads page 0, hides the
						// side bar, restores the button labels and clears the selection.
						if(listMode != 0 && listMode != 2) {
							listMode = 0;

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

								loadedCount = NoticeSender.requestCheckInSelectedMembers(obj2.toString());
								activeRequestId = loadedCount;
							} catch (Exception e) {
							}
						
							sideBar.setVisibility(View.GONE);
							primaryButton.setText(R.string.ManagerCheckInActivity_str9);
							actionButton.setText(R.string.ManagerCheckInActivity_str10);
							primaryButton.setTextColor(ManagerCheckInActivity.this.getResources().getColor(R.color.new_description_info_color));
							actionButton.setTextColor(ManagerCheckInActivity.this.getResources().getColor(R.color.blue));
							selectedMembers.clear();
						}
						break;
					case 19:
						// Shows the confirm dialog only for the latest search token.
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
				super.handleMessage(msg);
			}
		};

		// Any missing field in the check-in object aborts the rest of this parse and keeps the
		// defaults. A bad option entry skips only that option.
		checkInStatusJson = getIntent().getStringExtra("checkInSelectedStatusJson");
		try {
			JSONObject payloadJson = new JSONObject(checkInStatusJson);
			JSONObject chkJson = payloadJson.getJSONObject("check_in");
			checkInId = chkJson.getLong("check_in_id");
			checkInSubject = chkJson.getString("check_in_subject");
			reportState = chkJson.getInt("check_in_report_state");
			checkInComment = chkJson.getString("comment");
			long report_by_user_id = chkJson.getLong("report_by_user_id");
			String report_by_user_name = chkJson.getString("report_by_user_name");
			JSONArray optionsJsonArr = chkJson.getJSONArray("check_in_option_list");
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
					// Options already selected also go into displayList, and hasSelectedOption is
					// set for the reporter line below.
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
				String report_by_user_name2 = "" + report_by_user_name;
				if (report_by_user_name2 != null && !report_by_user_name2.equals("")) {
					// < and > are escaped and newlines become <br> before the name is put between
					// <b> tags, so the name is not read as markup by Html.fromHtml.
					report_by_user_name2 = report_by_user_name2.replace("<", "&lt;");
					report_by_user_name2 = report_by_user_name2.replace(">", "&gt;");
					report_by_user_name2 = report_by_user_name2.replace("\n", "<br>");
				}
				Spanned span = Html.fromHtml(getString(R.string.MemberCheckInActivity_str10).replace("[%1]", "<b>" + report_by_user_name2 + "</b>"));
				descriptionView.setText(span);
				headerLayout.setBackgroundColor(getResources().getColor(R.color.check_in_details_color3));
			}
		} catch (Exception e) {
			Logger.log("appdebug", "jsonError=" + e.toString());
		}

		// Rows are inflated in sorted order, so imageArray indexes follow optionList after this
		// sort.
		Collections.sort(optionList, SortUtils.checkInOptionComparator);

		if (reportState == 1) {
			headerLayout.setVisibility(View.VISIBLE);
		} else {
			headerLayout.setVisibility(View.VISIBLE);
			descriptionView.setText(R.string.check_in_report_description);
			headerLayout.setBackgroundColor(getResources().getColor(R.color.check_in_details_color1));
		}
		submitButton.setText(R.string.Submit);

		submitButton.setVisibility(View.VISIBLE);
		commentEdit.setEnabled(true);
		commentEdit.setText(checkInComment);
		backText.setText(checkInSubject);

		// One image per option, indexed the same as optionList. The click handlers rely on that.
		imageArray = new ImageView[optionList.size()];
		optionsLayout.removeAllViews();
		for (int i = 0; i < optionList.size(); i++) {
			View optionItem = getLayoutInflater().inflate(R.layout.check_in_option_select_item, null);
			ImageView imageView = (ImageView) optionItem.findViewById(R.id.iv_check_in_option);
			TextView optionText = (TextView) optionItem.findViewById(R.id.tv_check_in_option_item_name);
			LinearLayout optionLayout = (LinearLayout) optionItem.findViewById(R.id.option_lay);
			final CheckInOption option = optionList.get(i);
			optionText.setText(option.getOptionName());
			optionText.setAutoLinkMask(Linkify.WEB_URLS);
			optionText.setMovementMethod(LinkMovementMethod.getInstance());

			if (option.isSelected() == true) {
				imageView.setImageResource(R.mipmap.radio_btn_check);
			} else {
				imageView.setImageResource(R.mipmap.radio_btn_no_check);
			}

			if (imageArray != null) {
				imageArray[i] = imageView;
				final int idx = i;
				optionLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (imageArray != null) {
							boolean newCheck = false;
							// Clicking toggles this option and clears every other one, so at most
							// one is ever selected. Tapping the selected option clears all of
							// them.
							if (option.isSelected() == false) {
								imageArray[idx].setImageResource(R.mipmap.radio_btn_check);
								option.setSelected(true);
								newCheck = true;
							} else {
								imageArray[idx].setImageResource(R.mipmap.radio_btn_no_check);
								option.setSelected(false);
								newCheck = false;
							}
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
							// Submit is enabled only while an option is selected. Deselecting
							// greys it out again.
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
		scrollView.fullScroll(ScrollView.FOCUS_UP);

		// Called with an empty string once the views are filled in. The real detail JSON arrives
		// later through case 1.
		handleCheckInDetail("");
	}
	
}
