/*
 * Shows a group's check-ins in two tabs, ongoing and completed, fetches each list through
 * NoticeSender and opens a check-in's detail screen once its status has been fetched. Requests go
 * out from onCreate, tab switches, load-more, onResume and onGroupUpdated. Replies come back as
 * messages to the static messageHandler: codes 1 and 2 replace the matching list, 3 carries a
 * detail status and 4 reports a failed request. Each list request asks for at least pageSize items
 * covering everything loaded, and each reply replaces the whole list. Sequence fields tie replies
 * to the request still awaited, and the logic reads the shared static ChatActivity.currentGroup
 * and Constants flags.
 */
package com.zallania.jalsatec.checkin.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseTabActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.checkin.adapter.CheckInCompletedAdapter;
import com.zallania.jalsatec.checkin.adapter.CheckInOngoingAdapter;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.widget.pullToRefresh.CustomRefreshListView;

import java.util.ArrayList;
import java.util.List;

import listener.GroupEventListener;
import model.CheckInEntity;
import model.CheckInEvent;
import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements GroupEventListener so that onGroupUpdated can refetch the visible tab when the
 * current group changes.
 */
public class CheckInListActivity extends BaseTabActivity implements GroupEventListener{

	/**
	 * Static so code outside this activity can post reply messages here. It points at the newest
	 * instance's ownHandler, and onDestroy clears it only while it still points at this instance's
	 * handler.
	 */
	public static Handler messageHandler;
	/**
	 * This instance's own handler, kept so onDestroy can tell whether another instance has since
	 * taken over the static messageHandler.
	 */
	private Handler ownHandler;
	TabHost tabHost;
	RelativeLayout tabBottomLayout;

	/**
	 * The completed check-in tapped last. It is passed to the manager detail screen only when the
	 * completed tab opened it.
	 */
	CheckInEntity selectedEntity;

	TextView titleText,titleText2;
	ImageView backButton;
	ImageView backButton2;

	TextView sendButton;

	CustomRefreshListView ongoingListView;

	ContentDialog ongoingLoadingDialog;
	ContentDialog completedLoadingDialog;

	CheckInOngoingAdapter ongoingAdapter;
	CheckInCompletedAdapter completedAdapter;

	CustomRefreshListView completedListView;

	ContentDialog detailLoadingDialog;

	TextView noOngoingView,noCompletedView;

	/**
	 * The smallest count asked for per list, and the step that load-more adds. With 20 items
	 * loaded, load-more asks for 40.
	 */
	final int pageSize = 20;
	List<CheckInEntity> ongoingList = new ArrayList<>();
	List<CheckInEntity> completedList = new ArrayList<>();
	/**
	 * The completed list is fetched lazily the first time its tab is shown. This flag switches
	 * later visits to a refresh sized to the current list.
	 */
	boolean completedLoaded = false;
	/**
	 * Sequence numbers of the last load-more requests. A list reply or failure stops the load
	 * indicator only when its msgSeq matches.
	 */
	int ongoingRequestSeq = 0;
	int completedRequestSeq = 0;
	boolean isManager = false;
	/**
	 * Tab icons in creation order, so index 0 is the ongoing tab and index 1 the completed tab.
	 * The tab change listener relies on this order.
	 */
	public List<ImageView> tabIcons = new ArrayList<ImageView>();

	/**
	 * Builds a tab indicator from the shared tab layout. It empties the outer container, sets the
	 * icon and label, records the icon in tabIcons and returns the inner RelativeLayout as the
	 * indicator view.
	 */
	public View createTabView(final String text, int drawableID) {
		View view = LayoutInflater.from(this).inflate(R.layout.main_activity_tab_item, null);
		LinearLayout imageViewLay = (LinearLayout) view.findViewById(R.id.lay_tab_parent);
		RelativeLayout tabRelativeLay = (RelativeLayout) view.findViewById(R.id.lay_tab);
		ImageView tabImg = (ImageView) view.findViewById(R.id.tab_img);
		TextView newTv = (TextView) view.findViewById(R.id.tv_new);
		TextView tabTV = (TextView) view.findViewById(R.id.tab_tv);
		imageViewLay.removeAllViews();
		tabImg.setImageResource(drawableID);
		tabIcons.add(tabImg);
		tabTV.setText(text);
		return tabRelativeLay;
	}

	int currentTab = 0; // 0--ongoing, 1--completed

	/**
	 * Set by onBackPressed. An instance that resumes with it true finishes, and also relaunches
	 * the chat screen if ChatActivity.reopenOnBack is set. onCreate resets it for each new
	 * instance.
	 */
	public static boolean backToChat;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		backToChat = false;
		// Stops the first onResume from sending a second list request, because initAdapters
		// already asks for the first ongoing page.
		skipResume = true;
		MainActivity.activityList.add(this);
		setContentView(R.layout.activity_check_in_list);

		// The order matters: initTabs finds the views that initAdapters and setListeners use, and
		// initAdapters builds the loading dialogs that the tab listener checks.
		initTabs();
		initAdapters();
		setListeners();
	}

	public void setListeners(){
		sendButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intent = new Intent(CheckInListActivity.this,CheckInTypeListActivity.class);
				startActivity(intent);
			}
		});

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
			@Override
			public void onTabChanged(String tabId){
				// Tab ids come from initTabs: "one" is ongoing and "two" is completed.
				if(tabId.equals("one")){
					currentTab = 0;
				}else if(tabId.equals("two")){
					currentTab = 1;
				}

				// Resets both icons to their plain drawables, then gives the selected tab its
				// highlighted variant.
				tabIcons.get(0).setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_ongoing_checkin_icon));
				tabIcons.get(1).setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_completed_checkin_icon));

				if(tabId.equalsIgnoreCase("one")){
					tabIcons.get(0).setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_ongoing_checkin_icon2));
				}else if(tabId.equalsIgnoreCase("two")){
					tabIcons.get(1).setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_completed_checkin_icon2));
				}

				// Gives the selected tab's label the pressed color and the others the normal text
				// color. If a tab view has no tab_tv label, the cast or call throws and the empty
				// catch skips it.
				for (int i=0; i < tabHost.getTabWidget().getChildCount(); i++) {
					try{
						if (i == currentTab) {
							((TextView) tabHost.getTabWidget().getChildAt(currentTab).findViewById(R.id.tab_tv)).setTextColor(getResources().getColor(R.color.tab_pressed_color));
						}else{
							((TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_tv)).setTextColor(getResources().getColor(R.color.tab_text_color));
						}
					}catch(Exception e){

					}
				}


				// When offline, warns and skips the refresh. currentTab and the tab styling have
				// already changed by this point.
				if(Constants.isOffline) {
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CheckInListActivity.this);
					builder.setMessageRes(R.string.network_error);
					builder.setTitleRes(R.string.dialog_title);
					builder.setPositiveButtonRes(R.string.ok, new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					builder.setNegativeHidden(true);
					builder.buildAlertDialog().show();
					return;
				}

				// Ongoing tab: refreshes only when the ongoing loading dialog is not showing. The
				// count is the larger of the loaded size and pageSize: with 35 loaded it asks for
				// 35, with 12 loaded it asks for 20.
				if(!Constants.isOffline && currentTab == 0){
					if(ongoingLoadingDialog != null && !ongoingLoadingDialog.isShowing()){
						if(ongoingList.size() >= pageSize){
							NoticeSender.setGroupReadCount(ChatActivity.currentGroup.getGroupId(),ongoingList.size(),0);
						}else{
							NoticeSender.setGroupReadCount(ChatActivity.currentGroup.getGroupId(),pageSize,0);
						}
					}
				}else if(!Constants.isOffline && currentTab == 1){
					// The first visit to the completed tab shows the loading dialog and fetches
					// the first page. completedLoaded is set as soon as the request goes out, not
					// when the reply arrives. Later visits refresh with the same larger-of rule as
					// the ongoing tab.
					if(!completedLoaded){
						if(completedLoadingDialog != null && !completedLoadingDialog.isShowing()){
							completedLoadingDialog.show();
						}
						completedLoaded = true;
						NoticeSender.sendGroupReadProgress(ChatActivity.currentGroup.getGroupId(),pageSize,0);
					}else{
						if(completedList.size() >= pageSize){
							NoticeSender.sendGroupReadProgress(ChatActivity.currentGroup.getGroupId(),completedList.size(),0);
						}else{
							NoticeSender.sendGroupReadProgress(ChatActivity.currentGroup.getGroupId(),pageSize,0);
						}
					}
				}
			}
		});

		// Both title bars have a back button, and each goes through onBackPressed so the
		// chat-return logic runs.
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				onBackPressed();
			}
		});
		backButton2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				onBackPressed();
			}
		});

	}

	/**
	 * Applies the same coloring as the tab change listener but with a fixed opaque blue for the
	 * selected label. It is called once the tabs are built.
	 */
	public void updateTabColors(){
		for (int i=0; i < tabHost.getTabWidget().getChildCount(); i++) {
			try{
				if (i == currentTab) {
					((TextView) tabHost.getTabWidget().getChildAt(currentTab).findViewById(R.id.tab_tv)).setTextColor(Color.argb(255, 2, 154, 228));
				}else{
					((TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_tv)).setTextColor(getResources().getColor(R.color.tab_text_color));
				}
			}catch(Exception e){

			}
		}
	}

	public void initTabs(){
		currentTab = 0;
		tabHost = getTabHost();
		// Tab "one" starts with the highlighted ongoing icon and tab "two" with the plain
		// completed icon, matching the initial current tab 0.
		tabHost.addTab(tabHost.newTabSpec("one").setIndicator(createTabView(getString(R.string.CheckInListActivity_str1), R.drawable.ic_tab_ongoing_checkin_icon2)).setContent(R.id.ongoing_checkin_lay));
		tabHost.addTab(tabHost.newTabSpec("two").setIndicator(createTabView(getString(R.string.CheckInListActivity_str2), R.drawable.ic_tab_completed_checkin_icon)).setContent(R.id.completed_checkin_lay));
		tabHost.setCurrentTab(0);
		tabHost.getTabWidget().setDividerDrawable(null);
		updateTabColors();

		tabBottomLayout = (RelativeLayout) findViewById(R.id.tabhost_bottom);

		titleText = (TextView) findViewById(R.id.tv_common_title);
		titleText2 = (TextView) findViewById(R.id.tv_common_title2);
		titleText.setText(R.string.CheckInListActivity_str3);
		titleText2.setText(R.string.CheckInListActivity_str3);
		noOngoingView = (TextView) findViewById(R.id.tv_no_data_info);
		noCompletedView = (TextView) findViewById(R.id.tv_no_data_info2);
		backButton = (ImageView) findViewById(R.id.back_btn);
		backButton2 = (ImageView) findViewById(R.id.back_btn2);
		sendButton = (TextView) findViewById(R.id.tv_send);
		sendButton.setText(R.string.CheckInListActivity_str4);

		// A nonzero share mode shows the send button and the tab strip. Otherwise the send button,
		// tab strip and bottom bar are hidden, leaving the ongoing tab on screen. The same test
		// sets isManager in initAdapters and picks the detail screen in openCheckInDetail.
		if(ChatActivity.currentGroup != null && ChatActivity.currentGroup.getShareMode() != 0){
			sendButton.setVisibility(View.VISIBLE);
		}else{
			sendButton.setVisibility(View.GONE);
			tabHost.getTabWidget().setVisibility(View.GONE);
			tabBottomLayout.setVisibility(View.GONE);
		}
		sendButton.setEnabled(true);
		sendButton.setTextColor(getResources().getColor(R.color.blue_text_color));

		// The second title bar's send button is hidden.
		TextView tvSend2 = (TextView) findViewById(R.id.tv_send2);
		tvSend2.setVisibility(View.GONE);

		ongoingListView = (CustomRefreshListView) findViewById(R.id.lv_ongoing_checkin);
		// Load-more is enabled on both lists. The pull-refresh callbacks are empty, so from the
		// lists only load-more sends requests.
		ongoingListView.setLoadMoreEnable(true);

		completedListView = (CustomRefreshListView) findViewById(R.id.lv_completed_checkin);
		completedListView.setLoadMoreEnable(true);
	}

	/**
	 * Sequence number of the last detail status request. A status reply is acted on only when its
	 * msgSeq matches this value.
	 */
	int detailRequestSeq = 0;
	public void initAdapters(){
		// Creates three cancelable loading dialogs, one per request type. If the user cancels the
		// detail dialog, case 3 drops the later status reply, because it proceeds only while that
		// dialog is showing.
		detailLoadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
		detailLoadingDialog.setCancelable(true);
		detailLoadingDialog.setCanceledOnTouchOutside(true);

		ongoingLoadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
		ongoingLoadingDialog.setCancelable(true);
		ongoingLoadingDialog.setCanceledOnTouchOutside(true);

		completedLoadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
		completedLoadingDialog.setCancelable(true);
		completedLoadingDialog.setCanceledOnTouchOutside(true);

		// isManager is passed only to the ongoing adapter. The completed adapter is built without
		// it.
		if(ChatActivity.currentGroup != null && ChatActivity.currentGroup.getShareMode() != 0){
			isManager = true;
		}

		ongoingAdapter = new CheckInOngoingAdapter(isManager,ongoingList,CheckInListActivity.this, new CheckInOngoingAdapter.OngoingItemListener() {
			@Override
			public void onItemClick(CheckInEntity info) {
				// When offline, a tap shows a network error instead of requesting the status.
				if(Constants.isOffline) {
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CheckInListActivity.this);
					builder.setMessageRes(R.string.network_error);
					builder.setTitleRes(R.string.dialog_title);
					builder.setPositiveButtonRes(R.string.ok, new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					builder.setNegativeHidden(true);
					builder.buildAlertDialog().show();
					return;
				}

				// An empty jsonData makes openCheckInDetail send a status request; the detail
				// screen opens later from the handler's case 3. selectedEntity is not set here, so
				// only completed-tab taps hand an entity to the manager screen.
				openCheckInDetail("",info.getCheckInId(),0);
			}
		});

		completedAdapter = new CheckInCompletedAdapter(completedList,CheckInListActivity.this, new CheckInCompletedAdapter.CompletedItemListener() {
			@Override
			public void onItemClick(CheckInEntity info) {
				if(Constants.isOffline) {
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CheckInListActivity.this);
					builder.setMessageRes(R.string.network_error);
					builder.setTitleRes(R.string.dialog_title);
					builder.setPositiveButtonRes(R.string.ok, new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					builder.setNegativeHidden(true);
					builder.buildAlertDialog().show();
					return;
				}

				// Remembered so openCheckInDetail can attach it when the completed tab opens the
				// manager screen.
				selectedEntity = info;
				openCheckInDetail("",info.getCheckInId(),1);
			}
		});

		ongoingListView.setAdapter(ongoingAdapter);
		ongoingListView.setOnRefreshListener(new CustomRefreshListView.OnRefreshListener(){
			@Override
			public void onPullRefresh() {
			}

			@Override
			public void onLoadingMore() {
				// Asks for the loaded count plus one page and stores the returned sequence, so the
				// matching reply stops the load-more indicator.
				ongoingRequestSeq = NoticeSender.setGroupReadCount(ChatActivity.currentGroup.getGroupId(),ongoingList.size() + pageSize,0);
			}
		});

		completedListView.setAdapter(completedAdapter);
		completedListView.setOnRefreshListener(new CustomRefreshListView.OnRefreshListener(){
			@Override
			public void onPullRefresh() {
			}

			@Override
			public void onLoadingMore() {
				completedRequestSeq = NoticeSender.sendGroupReadProgress(ChatActivity.currentGroup.getGroupId(),completedList.size() + pageSize,0);
			}
		});



		// Publishes this handler statically for senders outside the activity. It handles four
		// message codes.
		messageHandler = ownHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				switch(msg.what){

				case 1: // ongoing check-in list
				{
					// List replies carry the JSON text under "data" and the request's sequence
					// under "msgSeq". A null text or a finishing activity skips parsing, but the
					// empty-state view below is still updated.
					String jsonData = msg.getData().getString("data");
					final int requestSeq = msg.getData().getInt("msgSeq");
					if(jsonData != null && !CheckInListActivity.this.isFinishing()){
						try{
							// The dialog is dismissed before parsing, so it closes even when the
							// reply fails to parse.
							if(ongoingLoadingDialog != null && ongoingLoadingDialog.isShowing()){
								ongoingLoadingDialog.dismiss();
							}

							JSONObject jsonObj = new JSONObject(jsonData);
							int result = jsonObj.getInt("result");
							if(result == 1){
								long groupId = jsonObj.getLong("group_id");
								jsonObj.getInt("read_count");
								jsonObj.getInt("read_start_index");

								// Replies for any group other than the current one are ignored, so
								// a late reply after a group switch cannot overwrite the list.
								if(ChatActivity.currentGroup != null && groupId == ChatActivity.currentGroup.getGroupId()){

									// Builds a fresh list first. If any item lacks a key, parsing
									// throws before the shared list is touched, and the old items
									// stay on screen.
									List<CheckInEntity> checkInList = new ArrayList<>();
									JSONArray checkinArray = jsonObj.getJSONArray("check_in_list");
									if(checkinArray != null){
										for(int i =0; i < checkinArray.length(); i++){
											CheckInEntity info = new CheckInEntity();
											JSONObject object = checkinArray.getJSONObject(i);
											String check_in_title = object.getString("check_in_title");
											long checkId = object.getLong("check_in_id");
											long start_time = object.getLong("start_time");
											String senderName = object.getString("sender_name");
											long sender_id = object.getLong("sender_user_id");
											int report_state = object.getInt("report_state");
											int reported_count = object.getInt("reported_count");
											info.setTitle(check_in_title);
											info.setCheckInId(checkId);
											info.setSenderUserId(sender_id);
											info.setStartTime(start_time);
											info.setSenderName(senderName);
											info.setReportState(report_state);
											info.setReportedCount(reported_count);
											checkInList.add(info);
										}
									}

									// Replaces the list rather than appending to it, because each
									// request asks for every item already loaded and each reply
									// holds the whole list.
									ongoingList.clear();
									ongoingList.addAll(checkInList);

									if(ongoingAdapter != null){
										ongoingAdapter.notifyDataSetChanged();
									}

									// Only a reply whose sequence matches the last load-more
									// request stops the indicator.
									if(requestSeq == ongoingRequestSeq){
										ongoingListView.completeRefresh();
									}
								}
							}
						}catch(Exception e){
							Logger.log("appdev", "CheckListActivity error1="+e.toString());
							e.printStackTrace();
						}
					}

					// Runs for every type 1 message, including skipped ones, so the empty label
					// matches the list as it now stands.
					if(ongoingList.size() == 0){
						noOngoingView.setVisibility(View.VISIBLE);
					}else{
						noOngoingView.setVisibility(View.GONE);
					}

				}
				break;
				// Follows the same flow as case 1 for completed check-ins, adding end time and an
				// optional ender name. Here the empty label is updated only after a successful
				// replace.
				case 2: // completed check-in list
				{
					String jsonData = msg.getData().getString("data");
					final int requestSeq = msg.getData().getInt("msgSeq");
					if(jsonData != null && !CheckInListActivity.this.isFinishing()){
						try{
							if(completedLoadingDialog != null && completedLoadingDialog.isShowing()){
								completedLoadingDialog.dismiss();
							}
							JSONObject jsonObj = new JSONObject(jsonData);
							int result = jsonObj.getInt("result");
							if(result == 1){
								long groupId = jsonObj.getLong("group_id");
								jsonObj.getInt("read_count");
								jsonObj.getInt("read_start_index");

								if(ChatActivity.currentGroup != null && groupId == ChatActivity.currentGroup.getGroupId()){
									List<CheckInEntity> checkInList = new ArrayList<>();
									JSONArray checkinArray = jsonObj.getJSONArray("check_in_list");
									if(checkinArray != null){
										for(int i =0; i < checkinArray.length(); i++){
											CheckInEntity info = new CheckInEntity();
											JSONObject object = checkinArray.getJSONObject(i);
											String check_in_title = object.getString("check_in_title");
											long check_in_id = object.getLong("check_in_id");
											long start_time = object.getLong("start_time");
											long end_time = object.getLong("end_time");
											String sender_name = object.getString("sender_name");
											long sender_id = object.getLong("sender_user_id");
											// When ender_name is absent from an item, it stays an
											// empty string.
											String ender_name = "";
											if(object.has("ender_name")){
												ender_name = object.getString("ender_name");
											}
											int report_state = object.getInt("report_state");
											int reported_count = object.getInt("reported_count");
											info.setTitle(check_in_title);
											info.setCheckInId(check_in_id);
											info.setSenderUserId(sender_id);
											info.setStartTime(start_time);
											info.setEnderName(ender_name);
											info.setEndTime(end_time);
											info.setSenderName(sender_name);
											info.setReportState(report_state);
											info.setReportedCount(reported_count);
											checkInList.add(info);
										}
									}

									completedList.clear();
									completedList.addAll(checkInList);

									if(completedAdapter != null){
										completedAdapter.notifyDataSetChanged();
									}

									if(completedList.size() == 0){
										noCompletedView.setVisibility(View.VISIBLE);
									}else{
										noCompletedView.setVisibility(View.GONE);
									}

									if(requestSeq == completedRequestSeq){
										completedListView.completeRefresh();
									}
								}
							}
						}catch(Exception e){
							Logger.log("appdev", "CheckListActivity error1="+e.toString());
							e.printStackTrace();
						}
					}

				}
				break;
				// The status reply uses the key "jsonData" instead of "data". It is acted on only
				// while inside the group, for the current group and the latest detail request, and
				// while the detail dialog is showing. A repeat of the same reply finds the dialog
				// already dismissed and does nothing.
				case 3: // selected check-in status
					try{
						String jsonData = msg.getData().getString("jsonData");
						final int requestSeq = msg.getData().getInt("msgSeq");

						JSONObject jsonObj = new JSONObject(jsonData);
						final int result = jsonObj.getInt("result");
						long groupId = jsonObj.getLong("group_id");

						if(Constants.isInGroup && ChatActivity.currentGroup != null && groupId == ChatActivity.currentGroup.getGroupId()){
							if(requestSeq == detailRequestSeq){
								if(detailLoadingDialog != null && detailLoadingDialog.isShowing()){
									detailLoadingDialog.dismiss();

									if(result == 1){
										try{
											JSONObject checkInObj = jsonObj.getJSONObject("check_in");
											final long check_in_id = checkInObj.getLong("check_in_id");
											// Passes the full reply on, so openCheckInDetail takes
											// its parsing branch. completeStatus follows the tab
											// shown now, not the tab that was tapped.
											if(currentTab == 1){
												openCheckInDetail(jsonData, check_in_id,1);
											}else{
												openCheckInDetail(jsonData, check_in_id,0);
											}

										}catch(JSONException e){
											e.printStackTrace();
										}
									}
								}
							}
						}
					}catch(Exception e){
						Logger.log("appdev", "json error="+e.toString());
					}
					break;
				case 4: // request failed, stop the refresh indicator
					int requestSeq = msg.getData().getInt("msgSeq");
					// The ongoing sequence is checked first. A failure whose sequence matches
					// neither field leaves both indicators as they are.
					if(requestSeq == ongoingRequestSeq){
						ongoingListView.completeRefresh();
					}else if(requestSeq == completedRequestSeq){
						completedListView.completeRefresh();
					}
					break;

				}
				super.handleMessage(msg);
			}
		};

		// Initial load: only the first ongoing page is requested here, and the completed list
		// waits for its tab.
		if(Constants.isOffline) {
			MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
			builder.setMessageRes(R.string.network_error);
			builder.setTitleRes(R.string.dialog_title);
			builder.setPositiveButtonRes(R.string.ok, new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.setNegativeHidden(true);
			builder.buildAlertDialog().show();
		}else{
			ongoingLoadingDialog.show();
			NoticeSender.setGroupReadCount(ChatActivity.currentGroup.getGroupId(),pageSize,0);
		}
	}

	boolean skipResume = false;
	/**
	 * Works in two modes. An empty jsonData sends a status request for the check-in and returns,
	 * and the handler calls back later with the reply. Any other value is parsed as that reply. A
	 * null value takes the parsing branch, fails to parse and shows the generic error dialog.
	 */
	public void openCheckInDetail(String jsonData,long check_in_id,int completeStatus){
		int result = 0;
		String result_desc = "";
		if(jsonData != null && jsonData.equals("")){
			if(detailLoadingDialog != null && !detailLoadingDialog.isShowing()){
				detailLoadingDialog.show();
			}
			try{
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("group_id", ChatActivity.currentGroup.getGroupId());
				jsonObj.put("check_in_id", check_in_id);
				// The returned sequence is what case 3 matches against, so only the reply to the
				// latest request opens a screen.
				detailRequestSeq = NoticeSender.sendCheckInSelectedStatus(jsonObj.toString());
			}catch(Exception e){
			}

			return;
		}


		// A parse failure leaves result at 0 and result_desc empty, which leads to the generic
		// error dialog below.
		try{
			JSONObject checkInSelectedStatusJsonObj = new JSONObject(jsonData);
			result = checkInSelectedStatusJsonObj.getInt("result");
			result_desc = checkInSelectedStatusJsonObj.getString("result_desc");
		}catch(Exception e){}

		if(result == 1){
			// With a nonzero share mode, opens ManagerCheckInActivity with the tab's
			// completeStatus. Otherwise opens MemberCheckInActivity with only the status JSON.
			if(ChatActivity.currentGroup != null && ChatActivity.currentGroup.getShareMode() != 0){
				Intent intent = new Intent(this, ManagerCheckInActivity.class);
				intent.putExtra("checkInSelectedStatusJson", jsonData);
				intent.putExtra("completeStatus", completeStatus);
				// selectedEntity is attached only for completed check-ins, because only
				// completed-tab taps set it.
				if(selectedEntity != null && completeStatus == 1){
					intent.putExtra("selectedCheckInMessageEntity",selectedEntity);
				}
				startActivity(intent);
			}else{
				Intent intent = new Intent(this, MemberCheckInActivity.class);
				intent.putExtra("checkInSelectedStatusJson", jsonData);
				startActivity(intent);
			}
		}else{
			// A closed check-in gets its own message, and any other failure gets a generic one.
			if(result_desc.equals("CHECK_IN_CLOSED")){
				MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
				builder.setMessageRes(R.string.CheckIn_str2);
				builder.setTitleRes(R.string.dialog_title);
				builder.setPositiveButtonRes(R.string.ok, new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				builder.setNegativeHidden(true);
				builder.buildAlertDialog().show();
			}else{
				MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
				builder.setMessageRes(R.string.notice_str203);
				builder.setTitleRes(R.string.dialog_title);
				builder.setPositiveButtonRes(R.string.ok, new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				builder.setNegativeHidden(true);
				builder.buildAlertDialog().show();
			}
		}

	}

	@Override
	public void onGroupUpdated(long groupId) {
		if(ChatActivity.currentGroup != null && groupId == ChatActivity.currentGroup.getGroupId()){
			if(!Constants.isOffline){
				if(currentTab == 0){
					if(ongoingList.size() < pageSize){
						NoticeSender.setGroupReadCount(ChatActivity.currentGroup.getGroupId(),pageSize,0);
					}else{
						NoticeSender.setGroupReadCount(ChatActivity.currentGroup.getGroupId(),ongoingList.size(),0);
					}
				}else{
					if(completedList.size() < pageSize){
						NoticeSender.sendGroupReadProgress(ChatActivity.currentGroup.getGroupId(),pageSize,0);
					}else{
						NoticeSender.sendGroupReadProgress(ChatActivity.currentGroup.getGroupId(),completedList.size(),0);
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Marks the return to chat. When reopenOnBack is set, finishes every tracked activity,
		// emptying ChatActivity.openedActivities, and then starts ChatActivity with the current
		// group.
		ChatActivity.needClose = false;
		backToChat = true;
		if(ChatActivity.reopenOnBack){
			if(ChatActivity.openedActivities.size() > 0){
				// Each pass removes the item at i and steps i back, so the next pass looks at the
				// item that moved into the same index.
				for(int i =0; i < ChatActivity.openedActivities.size(); i++){
					try{
						if(!ChatActivity.openedActivities.get(i).isFinishing()){
							ChatActivity.openedActivities.get(i).finish();
							ChatActivity.openedActivities.remove(i);
						}else{
							ChatActivity.openedActivities.remove(i);
						}
						i--;
					}catch(Exception e){

					}
				}
			}
			Intent intent = new Intent();
			intent.setClass(this, ChatActivity.class);
			Bundle bundle = new Bundle();
			// The group is passed as the serializable "groupEntity" extra, and
			// FLAG_ACTIVITY_NEW_TASK is added to the intent.
			bundle.putSerializable("groupEntity", ChatActivity.currentGroup);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		super.onBackPressed();
	}

	@Override
	protected void onResume(){
		// Makes this activity Constants.mContext, then refreshes the visible tab with the usual
		// size rule, unless offline or this is the first resume after onCreate.
		Constants.mContext = this;
		if (!Constants.isOffline && !skipResume) {
			if (currentTab == 0) {
				if (ongoingList.size() < pageSize) {
					NoticeSender.setGroupReadCount(ChatActivity.currentGroup.getGroupId(), pageSize, 0);
				} else {
					NoticeSender.setGroupReadCount(ChatActivity.currentGroup.getGroupId(), ongoingList.size(), 0);
				}
			} else {
				if (completedList.size() < pageSize) {
					NoticeSender.sendGroupReadProgress(ChatActivity.currentGroup.getGroupId(), pageSize, 0);
				} else {
					NoticeSender.sendGroupReadProgress(ChatActivity.currentGroup.getGroupId(), completedList.size(), 0);
				}
			}
		}
		// Cleared here so each later resume refreshes.
		skipResume = false;
		super.onResume();

		// After the base resume, an inactive app sets ChatActivity.needClose and finishes this
		// screen. Otherwise a pending backToChat repeats the back-press cleanup and relaunch, then
		// finishes.
		if (!Constants.isActive) {
			ChatActivity.needClose = true;
			finish();
		} else if (backToChat) {
			ChatActivity.needClose = false;
			if (ChatActivity.reopenOnBack) {
				if (ChatActivity.openedActivities.size() > 0) {
					for (int i = 0; i < ChatActivity.openedActivities.size(); i++) {
						try {
							if (!ChatActivity.openedActivities.get(i).isFinishing()) {
								ChatActivity.openedActivities.get(i).finish();
								ChatActivity.openedActivities.remove(i);
							} else {
								ChatActivity.openedActivities.remove(i);
							}
							i--;
						} catch (Exception e) {

						}
					}
				}
				Intent intent = new Intent();
				intent.setClass(this, ChatActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("groupEntity", ChatActivity.currentGroup);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			finish();
		}
	}

	@Override
	protected void onDestroy(){
		MainActivity.activityList.remove(this);
		// Removes queued messages, and unpublishes the handler only if no newer instance has
		// replaced it, so a later instance keeps receiving replies.
		if(ownHandler != null){
			ownHandler.removeCallbacksAndMessages(null);
			if(messageHandler == ownHandler){
				messageHandler = null;
			}
		}
		super.onDestroy();
	}

	@Override
	public void onCheckInEvent(CheckInEvent obj) {

	}
}
