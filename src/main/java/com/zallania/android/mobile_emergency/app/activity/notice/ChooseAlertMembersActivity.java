/*
 * Screen for choosing alert recipients: onCreate inflates the layout, makes itself the shared
 * context, finds the member list and shows the right title view, then calls the select-mode and
 * data hooks, which have empty bodies here. On each resume it makes itself the shared context
 * again and finishes when the shared active flag is false. When the sender handler exists, it
 * clears the background unread count and posts message 5 to that handler.
 */
package com.zallania.android.mobile_emergency.app.activity.notice;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;

import java.util.List;

public class ChooseAlertMembersActivity extends BaseActivity {
	public static List<SchoolContact> alertMembers;
	ListView membersListView;
	boolean multiSelect = false;

	Button sendButton;

	TextView rightTitleView;

	public void initViews() {
		membersListView = (ListView) findViewById(R.id.members_listview);
		rightTitleView = (TextView) findViewById(R.id.tv_title_right);
		// initViews must run after setContentView, or findViewById returns null and this call
		// throws.
		rightTitleView.setVisibility(View.VISIBLE);
	}

	public void loadData() {
	}


	public void setSelectMode(boolean b) {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_notice_member_activity);
		Constants.mContext = this;
		initViews();
		setSelectMode(false);
		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// Assigned before super.onResume so the shared context points back at this screen after
		// another screen replaced it.
		Constants.mContext = this;
		super.onResume();

		if (!Constants.isActive) {
			this.finish();
		}
		if (NoticeSender.handler != null) {
			Message m = new Message();
			// The count is zeroed at once, while message 5 is only queued and handled later on the
			// handler's looper.
			Constants.backgroundUnReadCount = 0;
			m.what = 5;
			NoticeSender.handler.sendMessage(m);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
