/*
 * Shows the members of the group held in ChatActivity.currentGroup2, reading them through
 * GroupMemberDao3: all members when the "type" extra is 1, ordinary members otherwise. onCreate
 * builds the views, then loadMembers starts a thread that waits for the group's download to end,
 * fetches the first 100 rows, sorts them and posts message 1 so the UI thread shows the total
 * count and binds the adapter. Each load-more raises loadLimit by 100 and reloads from the first
 * row, replacing the list's contents. Clearing running, on back or destroy, ends the waiting
 * thread.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao3;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.adapter.MemberListAdapter;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortMemberList;
import com.zallania.jalsatec.widget.pullToRefresh.CustomRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import logging.DebugLog;

/**
 * 类说明 成员列表
 */
public class MemberListActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static, so it is shared by all instances; onCreate resets it to true, and both load paths
	 * copy it into the list view's load-more switch.
	 */
	public static boolean loadMoreEnable = true;
	/**
	 * Volatile because the UI thread writes it while the loader thread polls it; once it is false,
	 * the loader returns without querying.
	 */
	volatile boolean running = false;
    LinearLayout mainLayout;
    ImageView backButton;
    TextView sendView;
    TextView hintView;
    List<UserInfo> members = new ArrayList<UserInfo>();
	CustomRefreshListView memberListView;
    MemberListAdapter adapter;
    TextView titleView;
    /**
     * 1 selects all members and any other value selects ordinary members; the title instead tests
     * for 0.
     */
    int listType = 0;
	/**
	 * Row count for load-more queries: 100 matches the first load, so after two load-mores it is
	 * 300.
	 */
	int loadLimit = 100;
	ContentDialog loadingDialog;
	/**
	 * Message 2 shows the dialog only while this is still true, so a load that ends before message
	 * 2 is handled shows no dialog.
	 */
	boolean loading = false;
	/**
	 * onBackPressed nulls this, and the loader checks it before each send, so a stopped screen
	 * gets no further messages.
	 */
	Handler handler;

	static void showLoading(MemberListActivity theAct) {
		theAct.showLoadingDialog();
	}

	/**
	 * Each call builds a new cancelable dialog; only the latest is kept for message 1 to dismiss.
	 */
	private void showLoadingDialog() {
		loadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(true);
		loadingDialog.show();
	}

	public void setListeners() {
        backButton.setOnClickListener(this);
	}

	public void loadMembers(){
		// Created before the thread starts so the thread's first null check finds it.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Message 1 means loading ended, whether it succeeded or failed.
				if(msg.what == 1){
					try {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}catch(Exception e){}
					loading = false;
					// Comes from a count query, so the header shows the full group size while the
					// list may hold only the first page.
					int totalSize = 0;
				  if(listType == 1) {
					  totalSize = new GroupMemberDao3().countMembers(Constants.account, ChatActivity.currentGroup2.getGroupId() + "", false);
				  } else {
					  totalSize = new GroupMemberDao3().countOrdinaryMembers(Constants.account, ChatActivity.currentGroup2.getGroupId() + "", false);
				  }
					sendView.setText("("+totalSize+")");
					// Bound to the list object the loader produced, which load-more later fills in
					// place.
					adapter = new MemberListAdapter(MemberListActivity.this,members);
					memberListView.setAdapter(adapter);
				}else if(msg.what == 2){
					if(loading) {
						try {
							showLoading(MemberListActivity.this);
						}catch(Exception e){}
					}
				}
				super.handleMessage(msg);
			}
		};
		new Thread(){
			@Override
			public void run() {
				try {
					// Set before message 2 is sent so the handler's check sees true.
					loading = true;
					if(handler != null){
						handler.sendEmptyMessage(2);
					}
					DebugLog.log("tester", "MemberListActivity" + ChatActivity.downloadDone + (MainActivity.downloadingGroups.get(ChatActivity.currentGroup2.getGroupId() + "") != null));
					// wait until the group's members have been downloaded
					while((!ChatActivity.downloadDone || MainActivity.downloadingGroups.get(ChatActivity.currentGroup2.getGroupId() + "") != null) && running){
						try {
							// Polls once a second; the running test lets back or destroy end the
							// wait.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Stopped during the wait: no message 1 is posted, so no adapter is bound.
					if(!running){
						return;
					}
					if(members != null){
						members.clear();
						if(listType == 1) {
							members = (new GroupMemberDao3()).getMembersPage(Constants.account, ChatActivity.currentGroup2.getGroupId() + "", 100, false);
						} else {
							members = (new GroupMemberDao3()).getOrdinaryMembersPage(Constants.account, ChatActivity.currentGroup2.getGroupId() + "", 100, false);
						}
						if(memberListView != null) {
							if (loadMoreEnable) {
								memberListView.setLoadMoreEnable(true);
							} else {
								memberListView.setLoadMoreEnable(false);
							}
						}
					}
					// Sorted here, off the UI thread, before message 1 hands the list to the
					// adapter.
					Collections.sort(members,new SortMemberList());
					loading = false;
					if(handler != null){
						handler.sendEmptyMessage(1);
					}
				}catch(Exception e){
					e.printStackTrace();
					loading = false;
					if(members == null){
						members = new ArrayList<UserInfo>();
					}
					if(handler != null){
						handler.sendEmptyMessage(1);
					}
				}
				super.run();
			}
		}.start();
	}
	public void initViews(){
		memberListView = (CustomRefreshListView) findViewById(R.id.lv_members);
		memberListView.setOnRefreshListener(new CustomRefreshListView.OnRefreshListener() {

			@Override
			public void onPullRefresh() {
			}
			@Override
			public void onLoadingMore() {
				new AsyncTask<Void, List<UserInfo>, List<UserInfo>>() {

					@Override
					protected List<UserInfo> doInBackground(
							Void... params) {
						List<UserInfo> info = new ArrayList<UserInfo>();
						GroupMemberDao3 dao = new GroupMemberDao3();
						// Raised before querying, so the first load-more asks for 200 rows,
						// including the 100 already shown.
						loadLimit+=100;
						List<UserInfo> info2 = null;
						if(listType == 1) {
							info2 = dao.getMembersPage(Constants.account, ChatActivity.currentGroup2.getGroupId() + "", loadLimit, false);
						} else {
							info2 = dao.getOrdinaryMembersPage(Constants.account, ChatActivity.currentGroup2.getGroupId() + "", loadLimit, false);
						}
						if(memberListView != null) {
							if(loadMoreEnable){
								memberListView.setLoadMoreEnable(true);
							}
							else{
								memberListView.setLoadMoreEnable(false);
							}
						}
						try {
							// Delays the result by at least one second, keeping the loading footer
							// visible.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						return info2;
					}
					@Override
					protected void onPostExecute(
							List<UserInfo> result) {
						if(result != null){
							// Refilled in place, not reassigned, because the adapter holds this
							// same list object.
							members.clear();
							members.addAll(result);
							Collections.sort(members,new SortMemberList());
							if(adapter != null){
								adapter.notifyDataSetChanged();
							}
						}
						if(memberListView != null) {
							// Runs even on a null result so the list always leaves its loading
							// state.
							memberListView.completeRefresh();
						}
						super.onPostExecute(result);
					}
				}.execute();
			}
		});

        titleView = (TextView) findViewById(R.id.tv_common_title);
        if(listType == 0) {
            titleView.setText(R.string.MemberListActivity_str1);
        }
        else {
            titleView.setText(R.string.notice_str72);
        }
		// Group type 8 overrides the title chosen from listType.
		if(ChatActivity.currentGroup2 != null && ChatActivity.currentGroup2.getGroupType() == 8){
			titleView.setText(R.string.DetailsActivity_str13);
		}
        // Stays blank until message 1 writes the total as "(n)".
        sendView = (TextView) findViewById(R.id.tv_send);
        sendView.setText("");
        sendView.setVisibility(View.VISIBLE);
		sendView.setTextColor(getResources().getColor(R.color.sms_email_member_title_right_color));
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);
        mainLayout = (LinearLayout) findViewById(R.id.lay_main);
		
	}
	
	@Override
	public void onBackPressed() {
		// Returns explicitly to DetailsActivity and stops the loader before finishing.
		Intent intent = new Intent(this,DetailsActivity.class);
		startActivity(intent);
		running = false;
		handler = null;
		MemberListActivity.this.finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;

		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Constants.isChromeBook) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		running = true;
		// Resets the shared flag for each new instance.
		loadMoreEnable = true;
		setContentView(R.layout.activity_member_list);
		// Read before initViews because the title depends on it; initViews must precede
		// loadMembers and setListeners, which use the views it finds.
		listType = getIntent().getIntExtra("type", 0);
		initViews();
		loadMembers();
		setListeners();
	}

	@Override
	protected void onPause() {
		Constants.isStop = true;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		running = false;
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		Constants.mContext = this;
		Constants.isStop = false;
		super.onResume();
		// The screen closes whenever the app is inactive or the user is not in a group.
		if (!Constants.isActive || !Constants.isInGroup) {
			finish();
		}

		if (NoticeSender.mainHandler != null) {
			Message message = new Message();
			// The unread count is zeroed before message 5 goes to the main handler.
			Constants.backgroundUnReadCount = 0;
			message.what = 5;
			NoticeSender.mainHandler.sendMessage(message);
		}
	}
}
