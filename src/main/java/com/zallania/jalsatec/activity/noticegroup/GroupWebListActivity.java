/*
 * Shows the web links of the group in ChatActivity.currentGroup2 as a list and opens a tapped link
 * in the system browser. onCreate inflates the layout first. findViews then fills the view fields
 * and the title. setupAdapter needs webList from that step, and bindListeners needs backButton.
 * Each resume registers the activity in Constants, checks the shared active and in-group flags,
 * and resets the background unread count.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.jalsatec.adapter.PrivateWebBarAdapter;
import com.zallania.jalsatec.entity.AppUpdateInfo;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.OpenIntentUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupWebListActivity extends BaseActivity implements View.OnClickListener {
	ImageView backButton;
	TextView titleView;
	ListView webList;

	boolean isInForeground = false;
	boolean isWebShown = false;


	List<AppUpdateInfo> webBarItems = new ArrayList<>();

	public void bindListeners() {
		backButton.setOnClickListener(this);
	}

	public void setupAdapter() {
		// Items are appended to the list, not replaced; with no current group the adapter is built
		// over an empty list.
		if (ChatActivity.currentGroup2 != null) {
			webBarItems.addAll(ChatActivity.currentGroup2.getParticipants());
		}
		PrivateWebBarAdapter adapter = new PrivateWebBarAdapter(this, webBarItems);
		adapter.setListener(new PrivateWebBarAdapter.OnWebBarClickListener() {
			@Override
			public void openUrl(String url,String title) {
				try {
					// Null or empty links are ignored, and a parse or launch failure is only
					// printed.
					if (url == null || url.equals("")) {
						return;
					}
					Uri uri = Uri.parse(url);
					OpenIntentUtils.openSysBrowser(GroupWebListActivity.this, uri);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		});
		webList.setAdapter(adapter);
	}

	public void findViews() {
		webList = (ListView) findViewById(R.id.lv_web);
		titleView = (TextView) findViewById(R.id.tv_common_title);
		GroupEntity currentGroup = ChatActivity.currentGroup2;
		if (currentGroup != null) {
			// Prefers the notice group name and falls back to the plain group name when that is
			// null or empty.
			titleView.setText(android.text.TextUtils.isEmpty(currentGroup.getNoticeGroupName())
					? currentGroup.getGroupName() : currentGroup.getNoticeGroupName());
		}
		backButton = (ImageView) findViewById(R.id.back_btn);
		backButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		isInForeground = false;
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			isInForeground = false;
			onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constants.mContext = this;
		setContentView(R.layout.activity_group_web_list);
		isInForeground = true;
		findViews();
		setupAdapter();
		bindListeners();
	}


	@Override
	protected void onResume() {
		Constants.mContext = this;
		super.onResume();
		// finish() does not end this method, so the handler message below is still sent while the
		// activity is closing.
		if (!Constants.isActive || !Constants.isInGroup) {
			finish();
		}

		Handler handler;
		if (NoticeSender.handler != null) {
			handler = NoticeSender.handler;
			Message message = new Message();
			// The unread count is zeroed only when a handler exists, and message code 5 is then
			// queued on that handler.
			Constants.backgroundUnReadCount = 0;
			message.what = 5;
			handler.sendMessage(message);
		}

	}
}
