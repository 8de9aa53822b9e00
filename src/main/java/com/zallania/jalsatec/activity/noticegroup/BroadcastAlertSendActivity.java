/*
 * Lets the user pick extra groups to receive a broadcast alert along with the current chat group,
 * then confirm the alert and pass it on for sending. onCreate clears the shared selection, builds
 * the views, installs a static Handler and binds listeners, and then asks NoticeSender for the
 * group list when online. Most work happens in that Handler: message 6 parses the group list JSON,
 * message 5 refreshes the selection count, message 2 decodes a binary send result, and messages 3
 * and 4 end the loading state. The Next button builds a confirm dialog and posts the filled Alert
 * to ChatActivity.handler as message 43, or opens the location screen first. groupList,
 * searchResults and the static selectedGroups map are shared by reference with the two list
 * adapters.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.adapter.BroadcastAlertSendAdapter;
import com.zallania.jalsatec.adapter.BroadcastAlertSendGroupSearchAdapter;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.SingleChoiceDialog;
import com.zallania.jalsatec.dialog.ListDialog;
import com.zallania.jalsatec.dialog.AlertDialog2;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for choosing broadcast target groups; its static handler and selectedGroups are reachable
 * from other classes while it lives.
 */
public class BroadcastAlertSendActivity extends BaseActivity {
	TextView titleView;
	TextView sendView;
	ImageView backButton;
	ListView groupListView, searchListView;
	TextView selectedGroupsInfo;
	TextView errorInfo;
	View alertToView;
	LinearLayout alertTypeLayout, normalAlertLayout, drillAlertLayout;
	ImageView normalCheckIcon, drillCheckIcon;

	/**
	 * Values stored in alertType by the two radio rows; initViews hides the row that holds them.
	 */
	final int normalType = 0;
	final int drillType = 1;
	/**
	 * Kept current by the global layout listener and read by the confirm dialog buttons to decide
	 * whether the soft keyboard needs toggling closed.
	 */
	boolean isKeyboardHidden = true;
	/**
	 * onResume runs on every return to the screen, so this flag keeps the layout listener from
	 * being added more than once.
	 */
	boolean isLayoutListenerAdded = false;
	int alertType = 0;
	
	/**
	 * Backing list of groupAdapter, rebuilt in place so the adapter keeps the same reference: a
	 * pseudo row with id -1 first, then the current group, then its broadcast groups.
	 */
	List<GroupEntity> groupList = new ArrayList<GroupEntity>();
	BroadcastAlertSendAdapter groupAdapter;
	
	/**
	 * Picked groups keyed by the group id as a decimal string, shared with both adapters; the
	 * current group is counted separately, so the count label shows size plus one.
	 */
	public static Map<String, GroupEntity> selectedGroups = new HashMap<String, GroupEntity>();
	
	/**
	 * Set from SendAlertActivity.currentAlert when Next is tapped; a successful binary result in
	 * message 2 writes the returned notice id into it.
	 */
	Alert alertEntity;
	
	ContentDialog loadingDialog;
	AlertDialog2 alertDialog;
	
	/**
	 * Static so other classes can post to this screen; each onCreate replaces it with a new
	 * instance bound to that activity.
	 */
	public static Handler handler;

	EditText searchEdit;
	View filterView;
	LinearLayout filterLayout;
	TextView filterNameView;
	/**
	 * Position 0 always holds the "all" label; real filter tags follow in sorted order.
	 */
	List<String> filterList = new ArrayList<String>();
	int selectedFilterIndex = 0;
	/**
	 * Empty string means no filter; otherwise it holds the tag text chosen in the filter dialog.
	 */
	String selectedFilter = "";
	
	BroadcastAlertSendGroupSearchAdapter searchAdapter;
	
	/**
	 * Passed by reference to searchAdapter when it is created, so it is always cleared and
	 * refilled rather than reassigned.
	 */
	List<GroupEntity> searchResults = new ArrayList<GroupEntity>();

	public BroadcastAlertSendActivity() {
	}

	/**
	 * Refreshes the shared context, detects the soft keyboard from layout changes, closes the
	 * screen when the session or group membership is gone, and resets the background unread count.
	 */
	@Override
	protected void onResume() {
		Constants.mContext = BroadcastAlertSendActivity.this;
		Constants.isStop = false;
		final View decorView = getWindow().getDecorView();
		if (!isLayoutListenerAdded) {
		isLayoutListenerAdded = true;
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				decorView.getWindowVisibleDisplayFrame(r);

				// Height of the part of the window not covered by system UI or the keyboard.
				int tempScreenHeight = r.bottom - r.top;

				int screenHeight = decorView.getHeight();

				// More than 80% of the window visible means the soft keyboard is hidden
				double proportion = ((double) tempScreenHeight) / ((double) screenHeight);
				// For example, a decor height of 2000 with a visible frame of 1000 gives 0.5, so
				// the keyboard counts as shown; 1700 visible gives 0.85, so it counts as hidden.
				if (proportion > 0.8) {
					if (isKeyboardHidden == false) {
						isKeyboardHidden = true;
					}
				} else {
					if (isKeyboardHidden == true) {
						isKeyboardHidden = false;
					}
				}
				Log.i("jdoe", "isHidden=" + isKeyboardHidden);
			}
		});
		}
		// Checked after super.onResume, so the screen finishes if the app is no longer active or
		// the user has left the group.
		super.onResume();
		if (!Constants.isActive) {
			this.finish();
		} else {
			if (Constants.isInGroup == false) {
				this.finish();
			}
		}
		// Message 5 is posted to NoticeSender's handler only when that handler exists, after the
		// background unread count is reset.
		if (NoticeSender.handler != null) {
			Message message = new Message();
			Constants.backgroundUnReadCount = 0;
			message.what = 5;
			NoticeSender.handler.sendMessage(message);
		}
	}

	/**
	 * Order matters: initViews must find the views before initHandler sets the adapter on
	 * groupListView, and bindListeners needs both.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_broadcast_alert_group_list);
		
		// The map is static and outlives the previous screen, so picks from an earlier visit are
		// dropped here before any adapter reads it.
		BroadcastAlertSendActivity.selectedGroups.clear();

		initViews();

		initHandler();

		bindListeners();
		
		// Offline, no request is sent and the list shows only the broadcast groups already cached
		// on the current group; any exception while building the request is swallowed.
		try {
			if (!Constants.isOffline) {
				JSONObject json = new JSONObject();
				json.put("group_id", ChatActivity.currentGroup.getGroupId());
				NoticeSender.requestBroadcastAlertGroups(json.toString());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * A first back press with search text only clears it, which through the TextWatcher brings
	 * back the full group list; a second press leaves the screen.
	 */
	@Override
	public void onBackPressed() {
		if (!searchEdit.getText().toString().trim().equals("")) {
			searchEdit.setText("");
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Finds the views, fills the filter list from the current group's cached filters, and sets the
	 * starting labels.
	 */
	public void initViews() {
		titleView = (TextView) this.findViewById(R.id.tv_common_title);
		titleView.setText(R.string.SendAlertActivity_str1);

		selectedGroupsInfo = (TextView) this.findViewById(R.id.tv_selected_groups_info);
		// Starts at 1 because only the current group is a target before anything is picked.
		selectedGroupsInfo.setText(getString(R.string.BroadcastAlertSendActivity_str7).replace("[%1]", "1"));

		sendView = (TextView) this.findViewById(R.id.tv_send);
		sendView.setText(R.string.Next);
		sendView.setVisibility(View.VISIBLE);
		sendView.setTextColor(this.getResources().getColor(R.color.blue_text_color));

		errorInfo = (TextView) this.findViewById(R.id.tv_error_info);

		alertToView = this.findViewById(R.id.alert_to_view);

		searchEdit = (EditText) this.findViewById(R.id.et_search_content);

		filterView = this.findViewById(R.id.filter_view);
		filterLayout = (LinearLayout) this.findViewById(R.id.filter_lay);
		filterNameView = (TextView) this.findViewById(R.id.tv_filter_name);
		filterNameView.setText(this.getString(R.string.BroadcastAlertSendActivity_str4));
		filterList.clear();
		filterList.add(this.getString(R.string.BroadcastAlertSendActivity_str4));
		
		if (ChatActivity.currentGroup.getAllFilters().size() > 0) {
			// Sorts the current group's own filter list in place before copying it after the "all"
			// label.
			Collections.sort(ChatActivity.currentGroup.getAllFilters(), SortUtils.stringNameSort);
			filterList.addAll(ChatActivity.currentGroup.getAllFilters());
		}
		
		// The filter row appears only when there is at least one real tag besides the "all" label.
		if (filterList.size() > 1) {
			filterView.setVisibility(View.VISIBLE);
		} else {
			filterView.setVisibility(View.GONE);
		}

		backButton = (ImageView) this.findViewById(R.id.back_btn);
		backButton.setVisibility(View.VISIBLE);

		groupListView = (ListView) findViewById(R.id.lv_groups);
		searchListView = (ListView) findViewById(R.id.lv_search_groups);

		alertTypeLayout = (LinearLayout) findViewById(R.id.alert_send_type_lay);
		// The normal/drill choice row starts hidden; its click listeners still update alertType.
		alertTypeLayout.setVisibility(View.GONE);

		normalAlertLayout = (LinearLayout) findViewById(R.id.lay_normal_alert_type);
		drillAlertLayout = (LinearLayout) findViewById(R.id.lay_drill_alert_type);

		normalCheckIcon = (ImageView) findViewById(R.id.iv_alert_check_icon);
		drillCheckIcon = (ImageView) findViewById(R.id.iv_drill_check_icon);
	}

	/**
	 * Installs the Handler that reacts to server callbacks and adapter events by message code,
	 * then builds the first group list from cached data and attaches groupAdapter.
	 */
	public void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message 1 rebuilds the full list from the cached broadcast groups, ignoring any
				// active filter.
				if (msg.what == 1) {
					// 获取组列表
					if (groupList != null) {
						groupList.clear();
						
						GroupEntity tempAllGroup = new GroupEntity();
						tempAllGroup.setGroupId(-1L);
						tempAllGroup.setGroupName(getString(R.string.emergency_str299));
						
						GroupEntity tempCurrentGroup = new GroupEntity();
						tempCurrentGroup.setGroupId(ChatActivity.currentGroup.getGroupId());
						tempCurrentGroup.setGroupName(ChatActivity.currentGroup.getGroupName());
						
						groupList.add(tempAllGroup);
						groupList.add(tempCurrentGroup);
						groupList.addAll(ChatActivity.currentGroup.getBroadcastGroups());
						
						if (groupAdapter != null) {
							groupAdapter.notifyDataSetChanged();
						}
					}
				} else if (msg.what == 2) {
					// 广播警报回调
					Bundle bundle = msg.getData();// 通过getData()方法来取得Bundle对象
					// Message 2 carries a binary reply: two bytes with the entry count, followed
					// by the entries; a missing or one-byte buffer leaves the count at 0 and skips
					// decoding.
					byte[] tempBuf = bundle.getByteArray("data");
					int tempLength = 0;
					if (tempBuf != null && tempBuf.length >= 2) {
						byte[] tempLengthBuf = new byte[2];
						System.arraycopy(tempBuf, 0, tempLengthBuf, 0, 2);
						tempLength = (int) ByteUtil.bytesToShort(tempLengthBuf, 0);
					}
					
					byte result = 0;
					long noticeID = 0;
					
					if (tempLength > 0) {
						// Each entry: 1-byte tag, 2-byte length, then the value
						int startIndex = 2;
						// Worked case: count 1, tag 1, length 1, value 1 makes a 6-byte buffer;
						// startIndex 2 passes 2+3 <= 6, length 1 fits the 6-5 bytes left, the
						// value is read at index 5 and startIndex becomes 6.
						for (int i = 0; i < tempLength; i++) {
							// Stops when fewer than the 3 header bytes of an entry remain.
							if (startIndex + 3 > tempBuf.length) {
								break;
							}
							byte[] tempSeqBuf = new byte[1];
							System.arraycopy(tempBuf, startIndex, tempSeqBuf, 0, 1);
							byte[] tempLengthBuf2 = new byte[2];
							System.arraycopy(tempBuf, startIndex + 1, tempLengthBuf2, 0, 2);
							int tempLength2 = (int) ByteUtil.bytesToShort(tempLengthBuf2, 0);
							// Stops when the declared value length is negative or runs past the
							// end of the buffer, so arraycopy never reads out of range.
							if (tempLength2 < 0 || tempLength2 > tempBuf.length - (startIndex + 3)) {
								break;
							}
							byte[] tempValueBuf = new byte[tempLength2];
							System.arraycopy(tempBuf, startIndex + 3, tempValueBuf, 0, tempLength2);
							Log.i("jdoe", "seq[0]=" + tempSeqBuf[0]);
							// Advanced before the switch, so an entry whose value is too short is
							// still skipped; a break inside the switch leaves only the switch, not
							// the loop.
							startIndex += (3 + tempLength2);
							// Tags other than 1, 6 and 2 are read past and ignored; the notice
							// type is only logged.
							switch (tempSeqBuf[0]) {
							case 1:
								// result
								if (tempValueBuf.length < 1) {
									break;
								}
								result = tempValueBuf[0];
								Log.i("jdoe", "result=" + result);
								break;
							case 6:
								// notice_type
								if (tempValueBuf.length < 1) {
									break;
								}
								int noticeType = (int) tempValueBuf[0];
								Log.i("jdoe", "noticeType=" + noticeType);
								break;
							case 2:
								// notice_id
								if (tempValueBuf.length < 8) {
									break;
								}
								noticeID = ByteUtil.bytesToLong(tempValueBuf, 0);
								Log.i("jdoe", "noticeId=" + noticeID);
								break;
							}
						}
					}
					
					// Result stays 0 when no tag 1 arrived, which falls into the failure branches;
					// for a failed quick alert the user is offered a dial, otherwise a plain
					// notice is shown.
					if (result == 1) {
						if (alertEntity != null) {
							alertEntity.setEndTime(noticeID);
						}
					} else if (SendAlertActivity.currentAlert != null
							&& MainActivity.fastAlertMap.get(SendAlertActivity.currentAlert.getAlertName().toLowerCase().trim()) != null) {
						AlertDialog2.Builder builder = new AlertDialog2.Builder(BroadcastAlertSendActivity.this);
						builder.setMessage(R.string.fast_alert_str12);
						builder.setTitle(R.string.fast_alert_str10);
						builder.setPositiveButton(R.string.fast_alert_str11, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								dialEmergency();
							}
						});
						builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.setPositiveButtonColor(getResources().getColor(R.color.red));
						// Dismisses any dialog still tracked in the field so only one
						// non-cancelable dialog is on screen.
						if (alertDialog != null) {
							if (alertDialog.isShowing()) {
								alertDialog.dismiss();
							}
						}
						alertDialog = builder.create();
						alertDialog.setCancelable(false);
						alertDialog.show();
					} else {
						AlertDialog2.Builder builder = new AlertDialog2.Builder(BroadcastAlertSendActivity.this);
						builder.setMessage(R.string.MyAlertDialog_str3);
						builder.setTitle(R.string.dialog_title);
						builder.setCancelable(true);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						// A local that shadows the field, so the dismiss check above never sees
						// this dialog.
						AlertDialog2 alertDialog = builder.create();
						alertDialog.show();
					}
				} else if (msg.what == 3) {
					// Message 3 acts only while the loading dialog is showing; after dismissing
					// it, a quick alert gets a dial offer whose two buttons both close the screen
					// with result 1, and any other alert closes it at once.
					try {
						if (loadingDialog != null) {
							if (loadingDialog.isShowing()) {
								loadingDialog.dismiss();
								if (SendAlertActivity.currentAlert != null
										&& MainActivity.fastAlertMap.get(SendAlertActivity.currentAlert.getAlertName().toLowerCase().trim()) != null) {
									AlertDialog2.Builder builder = new AlertDialog2.Builder(BroadcastAlertSendActivity.this);
									builder.setMessage(R.string.fast_alert_str9);
									builder.setTitle(R.string.fast_alert_str10);
									builder.setPositiveButton(R.string.fast_alert_str11, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											
											dialEmergency();
											
											// Result code 1 is the same value onActivityResult
											// passes back when the location screen reports 1.
											setResult(1);
											BroadcastAlertSendActivity.this.finish();
										}
									});
									builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											
											setResult(1);
											BroadcastAlertSendActivity.this.finish();
										}
									});
									builder.setPositiveButtonColor(getResources().getColor(R.color.red));
									if (alertDialog != null) {
										if (alertDialog.isShowing()) {
											alertDialog.dismiss();
										}
									}
									alertDialog = builder.create();
									alertDialog.setCancelable(false);
									alertDialog.show();
								} else {
									setResult(1);
									BroadcastAlertSendActivity.this.finish();
								}
							}
						}
					} catch (Exception e) {
					}
				} else if (msg.what == 4) {
					// Message 4 also acts only while the loading dialog is showing; the loading
					// dialog is dismissed either way, but the screen stays open, and a quick alert
					// also gets a dial offer.
					try {
						if (loadingDialog != null) {
							if (loadingDialog.isShowing()) {
								if (SendAlertActivity.currentAlert != null) {
									if (MainActivity.fastAlertMap.get(SendAlertActivity.currentAlert.getAlertName().toLowerCase().trim()) != null) {
										AlertDialog2.Builder builder = new AlertDialog2.Builder(BroadcastAlertSendActivity.this);
										builder.setMessage(R.string.fast_alert_str12);
										builder.setTitle(R.string.fast_alert_str10);
										builder.setPositiveButton(R.string.fast_alert_str11, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												dialEmergency();
											}
										});
										builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
										builder.setPositiveButtonColor(getResources().getColor(R.color.red));
										if (alertDialog != null) {
											if (alertDialog.isShowing()) {
												alertDialog.dismiss();
											}
										}
										alertDialog = builder.create();
										alertDialog.setCancelable(false);
										alertDialog.show();
									}
								}
								loadingDialog.dismiss();
							}
						}
					} catch (Exception e) {
					}
				} else if (msg.what == 5) {
					// Message 5 is posted by both adapters on each selection change; with two
					// groups picked the label gets "3", adding the current group.
					sendView.setTextColor(BroadcastAlertSendActivity.this.getResources().getColor(R.color.blue_text_color));
					if (selectedGroupsInfo != null) {
						selectedGroupsInfo.setText(BroadcastAlertSendActivity.this.getString(R.string.BroadcastAlertSendActivity_str7).replace("[%1]", "" + (BroadcastAlertSendActivity.selectedGroups.size() + 1)));
					}
				} else if (msg.what == 6) {
					// 广播警报组列表回调
					Bundle bundle = msg.getData();// 通过getData()方法来取得Bundle对象
					// Message 6 expects JSON with group_id, a group_list of objects holding
					// group_name, group_id, is_group_e911 and optional group_filter_tags, and an
					// optional all_filters array.
					String content = bundle.getString("json");
					if (content != null) {
						if (!content.equals("")) {
							try {
								JSONObject json = new JSONObject(content);
								long currentGroupID = json.getLong("group_id");
								Log.i("jdoe", "Broadcast Alert=" + content);
								JSONArray groupListArray = json.getJSONArray("group_list");
								List<GroupEntity> templist = new ArrayList<GroupEntity>();
								if (ChatActivity.currentGroup != null) {
									// A reply meant for a different group than the one open is
									// dropped, and nothing is cached for it.
									if (ChatActivity.currentGroup.getGroupId() != currentGroupID) {
										return;
									}
								}
								for (int i = 0; i < groupListArray.length(); i++) {
									JSONObject tempJson = groupListArray.getJSONObject(i);
									String groupName = tempJson.getString("group_name");
									long groupID = tempJson.getLong("group_id");
									int isE911 = tempJson.getInt("is_group_e911");
									// The current group is left out here because it always has its
									// own fixed second row.
									if (groupID == currentGroupID) {
										continue;
									}
									GroupEntity tempGroupEntity = new GroupEntity();
									tempGroupEntity.setGroupId(groupID);
									if (isE911 == 1) {
										tempGroupEntity.setGroupE911(true);
									}
									tempGroupEntity.setGroupName(groupName);
									if (tempJson.has("group_filter_tags")) {
										JSONArray groupTagArray = tempJson.getJSONArray("group_filter_tags");
										if (groupTagArray.length() > 0) {
											List<String> tags = new ArrayList<String>();
											for (int j = 0; j < groupTagArray.length(); j++) {
												tags.add(groupTagArray.getString(j));
											}
											tempGroupEntity.setFilterTags(tags);
										}
									}
									templist.add(tempGroupEntity);
								}
								// Only a non-empty all_filters array replaces filterList and the
								// current group's stored filters; an empty one keeps the old list.
								if (json.has("all_filters")) {
									if (ChatActivity.currentGroup != null) {
										JSONArray filterArray = json.getJSONArray("all_filters");
										if (filterArray.length() > 0) {
											List<String> tags = new ArrayList<String>();
											for (int i = 0; i < filterArray.length(); i++) {
												tags.add(filterArray.getString(i));
											}
											filterList.clear();
											filterList.add(getString(R.string.BroadcastAlertSendActivity_str4));
											
											Collections.sort(tags, SortUtils.stringNameSort);
											filterList.addAll(tags);
											
											if (filterList.size() > 1) {
												filterView.setVisibility(View.VISIBLE);
												// The label is refreshed from the index chosen
												// earlier, provided that index still fits inside the
												// new list.
												if (selectedFilterIndex >= 0 && selectedFilterIndex <= filterList.size() - 1) {
													filterNameView.setText(filterList.get(selectedFilterIndex));
												}
											} else {
												filterView.setVisibility(View.GONE);
											}

											ChatActivity.currentGroup.setAllFilters(tags);
										}
									}
								}

								Collections.sort(templist, SortUtils.broadcastAlertGroupSort);
								
								if (ChatActivity.currentGroup != null) {
									if (ChatActivity.currentGroup.getGroupId() == currentGroupID) {
										ChatActivity.currentGroup.setBroadcastGroups(templist);
										
										if (groupAdapter != null) {
											// With a filter active only tagged groups are listed,
											// while the current group row is always added on this
											// path.
											if (selectedFilter != null && !selectedFilter.equals("")) {
												groupList.clear();
												
												GroupEntity tempAllGroup = new GroupEntity();
												tempAllGroup.setGroupId(-1L);
												tempAllGroup.setGroupName(getString(R.string.emergency_str299));
												
												GroupEntity tempCurrentGroup = new GroupEntity();
												tempCurrentGroup.setGroupId(ChatActivity.currentGroup.getGroupId());
												tempCurrentGroup.setGroupName(ChatActivity.currentGroup.getGroupName());
												
												groupList.add(tempAllGroup);
												groupList.add(tempCurrentGroup);
												
												List<GroupEntity> allGroupList = ChatActivity.currentGroup.getBroadcastGroups();
												for (int i = 0; i < allGroupList.size(); i++) {
													if (allGroupList.get(i).getFilterTags().contains(selectedFilter)) {
														groupList.add(allGroupList.get(i));
													}
												}
												groupAdapter.notifyDataSetChanged();
											} else {
												groupList.clear();
												
												GroupEntity tempAllGroup = new GroupEntity();
												tempAllGroup.setGroupId(-1L);
												tempAllGroup.setGroupName(getString(R.string.emergency_str299));
												
												GroupEntity tempCurrentGroup = new GroupEntity();
												tempCurrentGroup.setGroupId(ChatActivity.currentGroup.getGroupId());
												tempCurrentGroup.setGroupName(ChatActivity.currentGroup.getGroupName());
												
												groupList.add(tempAllGroup);
												groupList.add(tempCurrentGroup);
												groupList.addAll(ChatActivity.currentGroup.getBroadcastGroups());
												groupAdapter.notifyDataSetChanged();
											}
										}
									}
								}
								
								// Caches the raw reply under "<groupId>_<account>", e.g. "42_x"
								// for group 42 and account x; commit writes synchronously on the
								// main thread.
								SharedPreferences sharedPreferences = getSharedPreferences("broadcastAlert", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedPreferences.edit();
								editor.putString(currentGroupID + "_" + Constants.account, content);
								editor.commit();
							} catch (Exception e) {
							}
						}
					}
				}
				super.handleMessage(msg);
			}
		};
		
		// The first list comes from broadcast groups already cached on the current group, so the
		// screen has rows before the network reply arrives.
		GroupEntity tempAllGroup = new GroupEntity();
		tempAllGroup.setGroupId(-1L);
		tempAllGroup.setGroupName(getString(R.string.emergency_str299));
		
		GroupEntity tempCurrentGroup = new GroupEntity();
		tempCurrentGroup.setGroupId(ChatActivity.currentGroup.getGroupId());
		tempCurrentGroup.setGroupName(ChatActivity.currentGroup.getGroupName());
		
		groupList.add(tempAllGroup);
		groupList.add(tempCurrentGroup);
		groupList.addAll(ChatActivity.currentGroup.getBroadcastGroups());

		// The adapter receives the shared selection map and the current group id; each checkbox
		// change posts message 5 to refresh the count.
		groupAdapter = new BroadcastAlertSendAdapter(this, groupList, selectedGroups, ChatActivity.currentGroup.getGroupId(), new BroadcastAlertSendAdapter.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean isAllChecked) {
				handler.sendEmptyMessage(5);
			}
		});
		groupListView.setAdapter(groupAdapter);
	}

	/**
	 * Wires the count label, search box, filter picker, alert type rows, Next button and back
	 * button.
	 */
	public void bindListeners() {
		selectedGroupsInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Lists the current group first, then the picked groups sorted by name, in a
				// read-only dialog.
				List<GroupEntity> onClickGroupList = new ArrayList<GroupEntity>();
				for (String key : BroadcastAlertSendActivity.selectedGroups.keySet()) {
					onClickGroupList.add(BroadcastAlertSendActivity.selectedGroups.get(key));
				}
				
				String[] tempItems = new String[onClickGroupList.size() + 1];

				Collections.sort(onClickGroupList, SortUtils.groupNameSort);
				tempItems[0] = ChatActivity.currentGroup.getGroupName();
				for (int i = 0; i < onClickGroupList.size(); i++) {
					tempItems[i + 1] = onClickGroupList.get(i).getGroupName();
				}
				
				ListDialog.Builder builder = new ListDialog.Builder(BroadcastAlertSendActivity.this);
				builder.setCancelable(true);
				builder.setTitle(R.string.BroadcastAlertSendActivity_str8);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create(tempItems, 0).show();
			}
		});

		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					searchResults.clear();
					String keyWord = s.toString().trim();
					// A non-empty keyword hides the filter, the alert-to row and Next; INVISIBLE
					// keeps Next's space so the title bar does not shift.
					if (!keyWord.trim().equals("")) {
						filterView.setVisibility(View.GONE);
						alertToView.setVisibility(View.GONE);
						sendView.setVisibility(View.INVISIBLE);
						
						List<GroupEntity> allList = ChatActivity.currentGroup.getBroadcastGroups();
						
						boolean isContain = false;
						for (int i = 0; i < allList.size(); i++) {
							if (allList.get(i).getGroupId() == ChatActivity.currentGroup.getGroupId()) {
								isContain = true;
								break;
							}
						}
						
						// Adds the current group at the front of the list returned by
						// getBroadcastGroups when no entry there has its id, so it can be found by
						// search.
						if (!isContain) {
							GroupEntity tempGroupEntity = new GroupEntity();
							tempGroupEntity.setGroupId(ChatActivity.currentGroup.getGroupId());
							tempGroupEntity.setGroupName(ChatActivity.currentGroup.getGroupName());
							allList.add(0, tempGroupEntity);
						}
						
						// Case-insensitive substring match, e.g. "fire" matches "North Fire Dept";
						// the -1 pseudo row is never a search result.
						for (int i = 0; i < allList.size(); i++) {
							if (allList.get(i).getGroupName().toLowerCase().trim().indexOf(keyWord.toLowerCase().trim()) >= 0) {
								if (allList.get(i).getGroupId() != -1) {
									searchResults.add(allList.get(i));
								}
							}
						}
						
						groupListView.setVisibility(View.GONE);
						searchListView.setVisibility(View.VISIBLE);

						if (searchAdapter != null) {
							searchAdapter.notifyDataSetChanged();
						}
						
						// Shows the "no results" text only when nothing matched.
						if (searchResults.size() > 0) {
							errorInfo.setVisibility(View.GONE);
						} else {
							errorInfo.setVisibility(View.VISIBLE);
						}
					} else {
						errorInfo.setVisibility(View.GONE);
						
						if (filterList.size() > 1) {
							filterView.setVisibility(View.VISIBLE);
						} else {
							filterView.setVisibility(View.GONE);
						}
						alertToView.setVisibility(View.VISIBLE);
						sendView.setVisibility(View.VISIBLE);
						
						// With the keyword empty, searchResults mirrors groupList so the search
						// adapter holds the same rows as the main list.
						searchResults.addAll(groupList);
						
						groupListView.setVisibility(View.VISIBLE);
						searchListView.setVisibility(View.GONE);

						if (groupAdapter != null) {
							groupAdapter.notifyDataSetChanged();
						}
					}
					
					// The search adapter is created lazily on the first text change and afterwards
					// only gets the new keyword and a refresh.
					if (searchAdapter != null) {
						searchAdapter.setKeyword(keyWord);
						searchAdapter.notifyDataSetChanged();
					} else {
						searchAdapter = new BroadcastAlertSendGroupSearchAdapter(BroadcastAlertSendActivity.this, searchResults, selectedGroups, keyWord, new BroadcastAlertSendGroupSearchAdapter.OnSelectionChangeListener() {
							@Override
							public void onSelectionChanged(boolean selectAll) {
								handler.sendEmptyMessage(5);
							}
						});
						searchListView.setAdapter(searchAdapter);
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		filterLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SingleChoiceDialog.Builder builder = new SingleChoiceDialog.Builder(BroadcastAlertSendActivity.this);
				builder.setTitle(R.string.BroadcastAlertSendActivity_str5);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				// The dialog is given filterList and the currently chosen tag; picking index 0
				// clears the filter.
				builder.create(filterList, selectedFilter, new SingleChoiceDialog.OnItemSelectedListener() {
					@Override
					public void onItemSelected(int index) {
						selectedFilterIndex = index;
						if (index >= 1) {
							selectedFilter = filterList.get(index);
							filterNameView.setText(selectedFilter);
						} else {
							selectedFilter = "";
							filterNameView.setText(getString(R.string.BroadcastAlertSendActivity_str4));
						}
						
						// With a tag chosen, the current group row is added only when its own tags
						// contain it, and the current group id is then skipped in the loop below
						// so it is never listed twice.
						if (selectedFilter != null && !selectedFilter.equals("")) {
							groupList.clear();
							
							GroupEntity tempAllGroup = new GroupEntity();
							tempAllGroup.setGroupId(-1L);
							tempAllGroup.setGroupName(getString(R.string.emergency_str299));
							
							groupList.add(tempAllGroup);

							boolean isContain = false;
							if (ChatActivity.currentGroup != null) {
								if (ChatActivity.currentGroup.getFilterTags().contains(selectedFilter)) {
									GroupEntity tempCurrentGroup = new GroupEntity();
									tempCurrentGroup.setGroupId(ChatActivity.currentGroup.getGroupId());
									tempCurrentGroup.setGroupName(ChatActivity.currentGroup.getGroupName());
									
									groupList.add(tempCurrentGroup);
									isContain = true;
								}
							}

							List<GroupEntity> allGroupList = ChatActivity.currentGroup.getBroadcastGroups();
							for (int i = 0; i < allGroupList.size(); i++) {
								if (allGroupList.get(i).getFilterTags().contains(selectedFilter)) {
									if (!isContain) {
										groupList.add(allGroupList.get(i));
									} else {
										if (allGroupList.get(i).getGroupId() != ChatActivity.currentGroup.getGroupId()) {
											groupList.add(allGroupList.get(i));
										}
									}
								}
							}
							
							// If any real group (id above 0) in the new list is not picked, the
							// adapter's all-selected flag is cleared; the first such group is
							// enough, hence the break.
							for (int i = 0; i < groupList.size(); i++) {
								if (groupList.get(i).getGroupId() > 0) {
									if (selectedGroups.get("" + groupList.get(i).getGroupId()) == null) {
										if (groupAdapter != null) {
											groupAdapter.setAllSelected(false);
										}
										break;
									}
								}
							}

							if (groupAdapter != null) {
								groupAdapter.notifyDataSetChanged();
							}
						} else {
							// Without a filter the full list is rebuilt, skipping any broadcast
							// entry that has the current group's id.
							groupList.clear();
							
							GroupEntity tempAllGroup = new GroupEntity();
							tempAllGroup.setGroupId(-1L);
							tempAllGroup.setGroupName(getString(R.string.emergency_str299));
							
							GroupEntity tempCurrentGroup = new GroupEntity();
							tempCurrentGroup.setGroupId(ChatActivity.currentGroup.getGroupId());
							tempCurrentGroup.setGroupName(ChatActivity.currentGroup.getGroupName());
							
							groupList.add(tempAllGroup);
							groupList.add(tempCurrentGroup);
							List<GroupEntity> allGroupList = ChatActivity.currentGroup.getBroadcastGroups();
							for (int i = 0; i < allGroupList.size(); i++) {
								if (allGroupList.get(i).getGroupId() != ChatActivity.currentGroup.getGroupId()) {
									groupList.add(allGroupList.get(i));
								}
							}

							for (int i = 0; i < groupList.size(); i++) {
								if (groupList.get(i).getGroupId() > 0) {
									if (selectedGroups.get("" + groupList.get(i).getGroupId()) == null) {
										if (groupAdapter != null) {
											groupAdapter.setAllSelected(false);
										}
										break;
									}
								}
							}

							if (groupAdapter != null) {
								groupAdapter.notifyDataSetChanged();
							}
						}
						// Reapplies the current search keyword to the rebuilt list; unlike the
						// TextWatcher path, this one filters groupList itself, including the -1
						// row.
						try {
							searchResults.clear();
							String keyWord = searchEdit.getText().toString().trim();
							if (!keyWord.trim().equals("")) {
								for (int i = 0; i < groupList.size(); i++) {
									if (groupList.get(i).getGroupName().toLowerCase().trim().indexOf(keyWord.toLowerCase().trim()) >= 0) {
										searchResults.add(groupList.get(i));
									}
								}
								
								groupListView.setVisibility(View.GONE);
								searchListView.setVisibility(View.VISIBLE);

								if (searchAdapter != null) {
									searchAdapter.notifyDataSetChanged();
								}
							} else {
								searchResults.addAll(groupList);
								
								groupListView.setVisibility(View.VISIBLE);
								searchListView.setVisibility(View.GONE);
								
								if (groupAdapter != null) {
									groupAdapter.notifyDataSetChanged();
								}
							}
							
							if (searchAdapter != null) {
								searchAdapter.setKeyword(keyWord);
								searchAdapter.notifyDataSetChanged();
							} else {
								searchAdapter = new BroadcastAlertSendGroupSearchAdapter(BroadcastAlertSendActivity.this, searchResults, selectedGroups, keyWord, new BroadcastAlertSendGroupSearchAdapter.OnSelectionChangeListener() {
									@Override
									public void onSelectionChanged(boolean selectAll) {
										handler.sendEmptyMessage(5);
									}
								});
								searchListView.setAdapter(searchAdapter);
							}
						} catch (Exception e) {
						}
					}
				}).show();
			}
		});

		// The radio rows swap the two check icons and record the choice in alertType.
		normalAlertLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				normalCheckIcon.setImageResource(R.mipmap.radio_btn_check);
				drillCheckIcon.setImageResource(R.mipmap.radio_btn_no_check);
				alertType = normalType;
			}
		});

		drillAlertLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				normalCheckIcon.setImageResource(R.mipmap.radio_btn_no_check);
				drillCheckIcon.setImageResource(R.mipmap.radio_btn_check);
				alertType = drillType;
			}
		});

		sendView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Offline, a quick alert gets a dial offer and any other alert gets a network
				// error; neither path reaches the confirm dialog.
				if (Constants.isOffline) {
					if (MainActivity.fastAlertMap.get(SendAlertActivity.currentAlert.getAlertName().toLowerCase().trim()) != null) {
						AlertDialog2.Builder builder = new AlertDialog2.Builder(BroadcastAlertSendActivity.this);
						builder.setMessage(R.string.fast_alert_str13);
						builder.setTitle(R.string.fast_alert_str10);
						builder.setPositiveButtonColor(getResources().getColor(R.color.red));
						builder.setPositiveButton(R.string.fast_alert_str11, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								dialEmergency();
							}
						});
						builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
						return;
					}
					AlertDialog2.Builder builder = new AlertDialog2.Builder(BroadcastAlertSendActivity.this);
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
					return;
				}
				alertEntity = SendAlertActivity.currentAlert;
				// Location type 2 opens the location screen instead of the confirm dialog, and its
				// result is handled in onActivityResult with request code 0.
				if (alertEntity.getLocationType() == 2) {
					Intent intent = new Intent(BroadcastAlertSendActivity.this, SendAlertLocationActivity.class);
					intent.putExtra("building_latitude", alertEntity.getLatitude());
					intent.putExtra("building_longitude", alertEntity.getLongitude());
					intent.putExtra("isSendFastAlert", true);
					startActivityForResult(intent, 0);
				} else {
					final AlertDialog2.Builder builder = new AlertDialog2.Builder(BroadcastAlertSendActivity.this);
					// A local copy of the alert's channel that shadows the field; channel 1
					// chooses the str22 text and any other channel str21, while picking at least
					// one extra group uses the fast_alert_str17 text for both.
					int alertType = alertEntity.getChannel();
					Spanned messageSpanned;
					if (alertType == 1) {
						String alertContent = SendAlertActivity.currentAlert.getAlertName();
						if (alertContent != null) {
							if (!alertContent.equals("")) {
								// Escapes angle brackets and turns newlines into <br> so
								// Html.fromHtml shows the name literally, e.g. "A<B" then newline
								// then "C" becomes "A&lt;B<br>C".
								alertContent = alertContent.replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
							}
						}

						if (selectedGroups != null) {
							if (selectedGroups.size() >= 1) {
								messageSpanned = Html.fromHtml(getString(R.string.fast_alert_str17).replace("[%1]", "<b>" + alertContent + "</b>"));
							} else {
								messageSpanned = Html.fromHtml(getString(R.string.SendAlertActivity_str22).replace("[%1]", "<b>" + alertContent + "</b>"));
							}
						} else {
							messageSpanned = Html.fromHtml(getString(R.string.SendAlertActivity_str22).replace("[%1]", "<b>" + alertContent + "</b>"));
						}
					} else {
						String alertContent = SendAlertActivity.currentAlert.getAlertName();
						if (alertContent != null) {
							if (!alertContent.equals("")) {
								alertContent = alertContent.replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
							}
						}

						if (selectedGroups != null) {
							if (selectedGroups.size() >= 1) {
								messageSpanned = Html.fromHtml(getString(R.string.fast_alert_str17).replace("[%1]", "<b>" + alertContent + "</b>"));
							} else {
								messageSpanned = Html.fromHtml(getString(R.string.SendAlertActivity_str21).replace("[%1]", "<b>" + alertContent + "</b>"));
							}
						} else {
							messageSpanned = Html.fromHtml(getString(R.string.SendAlertActivity_str21).replace("[%1]", "<b>" + alertContent + "</b>"));
						}
					}
					builder.setMessage(messageSpanned);
					builder.setTitle(R.string.organization_alert_dialog_title);
					if (alertEntity.getLocationType() == 1) {
						builder.setShowLocation(true);
					}
					builder.setShowRemark(true);
					builder.setShowAlertName(true, SendAlertActivity.currentAlert.getAlertName());

					// For E911 alerts the checkbox starts checked if the current group or any
					// picked group is E911; setAllGroupsE911 gets true only when every non-null
					// picked group is E911.
					if (MainActivity.e911AlertMap.get(alertEntity.getAlertName().trim().toLowerCase()) != null) {
						boolean isInitSuggest = ChatActivity.currentGroup.isGroupE911();
						if (BroadcastAlertSendActivity.selectedGroups != null) {
							if (BroadcastAlertSendActivity.selectedGroups.size() >= 1) {
								boolean tempSuggest = true;
								for (String key : BroadcastAlertSendActivity.selectedGroups.keySet()) {
									GroupEntity tempGroupEntity = BroadcastAlertSendActivity.selectedGroups.get(key);
									if (tempGroupEntity != null) {
										if (!tempGroupEntity.isGroupE911()) {
											tempSuggest = false;
										}
									}
									if (isInitSuggest == false) {
										if (tempGroupEntity != null) {
											if (tempGroupEntity.isGroupE911()) {
												isInitSuggest = true;
											}
										}
									}
								}
								builder.setAllGroupsE911(tempSuggest);
								builder.setMultipleGroups(true);
							}
						}
						builder.setE911Checked(isInitSuggest);
					}

					builder.setInputHint(BroadcastAlertSendActivity.this.getString(R.string.alert_send_hint_information), 200);

					builder.setPositiveButton(R.string.emergency_str361, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// toggleSoftInput flips the keyboard state, so it is called only when
							// the layout listener reports the keyboard as shown; calling it while
							// hidden would open it.
							if (!isKeyboardHidden) {
								isKeyboardHidden = true;
								InputMethodManager m = (InputMethodManager) BroadcastAlertSendActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
								m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							}
							
							// Checked again because the connection may drop while the confirm
							// dialog is open.
							if (Constants.isOffline) {
								if (MainActivity.fastAlertMap.get(SendAlertActivity.currentAlert.getAlertName().toLowerCase().trim()) != null) {
									AlertDialog2.Builder builder = new AlertDialog2.Builder(BroadcastAlertSendActivity.this);
									builder.setMessage(R.string.fast_alert_str13);
									builder.setTitle(R.string.fast_alert_str10);
									builder.setPositiveButtonColor(getResources().getColor(R.color.red));
									builder.setPositiveButton(R.string.fast_alert_str11, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											dialEmergency();
										}
									});
									builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									builder.create().show();
									return;
								}
								AlertDialog2.Builder builder = new AlertDialog2.Builder(BroadcastAlertSendActivity.this);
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
								return;
							}

							try {
								if (SendAlertActivity.currentAlert == null) {
									return;
								}
								alertEntity = SendAlertActivity.currentAlert;
								alertEntity.setSenderId("" + Constants.shortNum);
								if (ChatActivity.currentGroup != null) {
									alertEntity.setSenderName(ChatActivity.currentGroup.getUserName());
								}
								// Seconds since the epoch, narrowed to int before being widened
								// back to long.
								alertEntity.setAlertId((long) (int) (System.currentTimeMillis() / 1000));
								alertEntity.setGroupId("" + ChatActivity.currentGroup.getGroupId());
								
								// The note set from the input text is replaced below by the remark
								// whenever getRemark succeeds.
								alertEntity.setNote(builder.getInputText());
								alertEntity.setCallE911(builder.isE911Checked());
								
								// Stays null when no extra group is picked; otherwise it becomes
								// {"alert_scope":[{"group_id":…,"group_name":…}]} with one object
								// per non-null picked group.
								String broadcastAlertScope = null;
								if (selectedGroups != null) {
									if (selectedGroups.size() != 0) {
										broadcastAlertScope = "";
										Iterator iter = selectedGroups.keySet().iterator();
										JSONObject json = new JSONObject();
										try {
											JSONArray groupArray = new JSONArray();
											while (iter.hasNext()) {
												String key = (String) iter.next();
												GroupEntity groupEntityTemp = selectedGroups.get(key);
												if (groupEntityTemp != null) {
													JSONObject groupJson = new JSONObject();
													groupJson.put("group_id", groupEntityTemp.getGroupId());
													groupJson.put("group_name", groupEntityTemp.getGroupName());
													groupArray.put(groupJson);
												}
											}
											json.put("alert_scope", groupArray);
											
											broadcastAlertScope = json.toString();
											
											Log.i("jdoe", "broadcastAlertScope=" + broadcastAlertScope);
										} catch (Exception e) {
										}
									}
								}
								
								try {
									alertEntity.setNote(builder.getRemark());
								} catch (Exception e) {
								}
								alertEntity.setBroadcastAlertJson(broadcastAlertScope);
								// The loading dialog must be showing before the send, because
								// messages 3 and 4 do nothing once it is gone.
								showLoadingDialog();
								Message msg = new Message();
								// Message 43 carries the filled alert to ChatActivity; when that
								// handler is null nothing is sent and the loading dialog stays up
								// until cancelled.
								msg.what = 43;
								msg.getData().putSerializable("alertEntity", alertEntity);
								if (ChatActivity.handler != null) {
									ChatActivity.handler.sendMessage(msg);
								}
							} catch (Exception e) {
							}
						}
					});
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (!isKeyboardHidden) {
								isKeyboardHidden = true;
								InputMethodManager m = (InputMethodManager) BroadcastAlertSendActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
								m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							}
						}
					});
					// The confirm dialog closes only through its buttons, not by a touch outside
					// it.
					AlertDialog2 confirmDialog = builder.create();
					confirmDialog.setCanceledOnTouchOutside(false);
					confirmDialog.show();
				}
			}
		});

		// Goes through onBackPressed so a non-empty search is cleared before the screen is left.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BroadcastAlertSendActivity.this.onBackPressed();
			}
		});
	}

	/**
	 * Replaces any loading dialog still showing; since it can be cancelled, cancelling it makes
	 * later message 3 or 4 callbacks do nothing.
	 */
	public void showLoadingDialog() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
		loadingDialog = new ContentDialog(BroadcastAlertSendActivity.this, R.layout.view_tips_loading2);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(true);
		loadingDialog.show();
	}

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in, so the user still has to place
	 * the call; a failure to start it is printed and ignored.
	 */
	public void dialEmergency() {
		try {
			Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:911"));
			startActivity(call);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Request code 0 is the location screen; when it returns result 1, the same result is passed
	 * up and this screen closes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && resultCode == 1) {
			BroadcastAlertSendActivity.this.setResult(1);
			BroadcastAlertSendActivity.this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
