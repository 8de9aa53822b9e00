/*
 * Searches the current group's members as the user types and shows the matches in a list.
 * bindListeners hooks the text field so that each edit calls search. search picks a DAO query from
 * the type and receiver type that initViews reads from the launching intent, then rebuilds the
 * adapter with the results. A layout listener tracks whether the soft keyboard is visible, so the
 * back path can close it first.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.EmailMemberDao;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao;
import com.zallania.android.mobile_emergency.app.db.SmsMemberDao;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.adapter.SmsOrEmailSearchAdapter;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

public class SmsOrEmailMembersSearchActivity extends BaseActivity implements
		View.OnClickListener {

	TextView titleView, sendView;
	ImageView backButton;
	EditText searchInput;

	ListView membersList;
	SmsOrEmailSearchAdapter searchAdapter;
	List<UserInfo> results;
	EmailMemberDao memberDao;
	SmsMemberDao groupDao;
	GroupMemberDao contactDao;

	/**
	 * Updated by the layout listener added in onResume and read by onBackPressed.
	 */
	boolean keyboardHidden = true;
	/**
	 * Prevents a second layout listener from being registered on later onResume calls.
	 */
	boolean layoutListenerAdded = false;
	/**
	 * Read from the "type" extra, default 0; the values -1, 0, 1, 2 and 3 each select a different
	 * query in search.
	 */
	int searchType = 0;
	/**
	 * Read from "alertReceiverType". For types 2 and 3, a value of 0 selects the plain member
	 * query and any other value selects the role query.
	 */
	int receiverType = 0;

	public void bindListeners() {
		backButton.setOnClickListener(this);

		searchInput.requestFocus(); // 获取焦点

		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit reruns the whole query and replaces the adapter.
				search(searchInput.getText().toString());
			}
		});

		searchInput.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter only hides the keyboard; returning false lets the key event continue to
				// the field's default handling.
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

				}
				return false;
			}
		});
	}

	public void initViews() {
		searchInput = (EditText) findViewById(R.id.et_search_view);
		membersList = (ListView) findViewById(R.id.lv_members);

		titleView = (TextView) findViewById(R.id.tv_common_title);
		titleView.setText(R.string.SmsOrEmailMemberSearchActivity_str1);
		sendView = (TextView) findViewById(R.id.tv_send);
		// The send view is emptied and hidden because this screen only searches.
		sendView.setText("");
		sendView.setTextColor(this.getResources().getColor(
				R.color.sms_email_member_title_right_color));
		sendView.setVisibility(View.GONE);

		backButton = (ImageView) findViewById(R.id.back_btn);
		backButton.setVisibility(View.VISIBLE);

		searchType = getIntent().getIntExtra("type", 0);
		receiverType = getIntent().getIntExtra("alertReceiverType", 0);
	}

	/**
	 * An empty key shows an empty list without querying. Otherwise a new DAO runs the query with
	 * the account and the group id converted to a string. A searchType outside -1 to 3 leaves
	 * results as they were from the previous search.
	 */
	public void search(String key) {
		if (key.equals("")) {
			results = new ArrayList<UserInfo>();
			searchAdapter = new SmsOrEmailSearchAdapter(
					SmsOrEmailMembersSearchActivity.this, results, searchType,
					key, ExtMembersActivity.activeInstance);
			membersList.setAdapter(searchAdapter);
			return;
		}

		if (searchType == -1) {
			contactDao = new GroupMemberDao();
			results = contactDao.searchMembers(Constants.account, ""
					+ ChatActivity.currentGroup2.getGroupId(), key);
		} else if (searchType == 0) {
			memberDao = new EmailMemberDao();
			results = memberDao.searchMembersByName(Constants.account, ""
					+ ChatActivity.currentGroup2.getGroupId(), key);
		} else if (searchType == 1) {
			groupDao = new SmsMemberDao();
			results = groupDao.searchMembers(Constants.account, ""
					+ ChatActivity.currentGroup2.getGroupId(), key);
		} else if (searchType == 2) {
			contactDao = new GroupMemberDao();
			if (receiverType == 0) {
				results = contactDao.searchEmailMembers(Constants.account, ""
						+ ChatActivity.currentGroup2.getGroupId(), key);
			} else {
				results = contactDao.searchEmailRoleMembers(Constants.account,
						"" + ChatActivity.currentGroup2.getGroupId(), key);
			}

		} else if (searchType == 3) {
			contactDao = new GroupMemberDao();
			if (receiverType == 0) {
				results = contactDao.searchSmsMembers(Constants.account, ""
						+ ChatActivity.currentGroup2.getGroupId(), key);
			} else {
				results = contactDao.searchRoleSmsMembers(Constants.account,
						"" + ChatActivity.currentGroup2.getGroupId(), key);
			}
		}

		// The adapter also receives the search key and ExtMembersActivity.activeInstance.
		searchAdapter = new SmsOrEmailSearchAdapter(
				SmsOrEmailMembersSearchActivity.this, results, searchType, key,
				ExtMembersActivity.activeInstance);
		membersList.setAdapter(searchAdapter);
	}

	@Override
	public void onBackPressed() {
		// Closes the soft keyboard before leaving when the layout listener judged it visible,
		// since toggleSoftInput would otherwise open it.
		if (!keyboardHidden) {
			keyboardHidden = true;
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}

		super.onBackPressed();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_or_email_members_search);
		Constants.mContext = this;
		
		initViews();
		bindListeners();
	}

	@Override
	protected void onResume() {
		Constants.mContext = this;
		
		// A visible frame height above 0.8 of the decor view height counts as keyboard hidden. For
		// example, 1800/2000 = 0.9 is hidden and 1100/2000 = 0.55 is shown.
		final View decorView = getWindow().getDecorView();
		if (!layoutListenerAdded) {
		layoutListenerAdded = true;
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						Rect rect = new Rect();
						decorView.getWindowVisibleDisplayFrame(rect);
						int heightDiff = rect.bottom - rect.top;
						int allHeight = decorView.getHeight();

						double height = (double) heightDiff
								/ (double) allHeight;
						if (height > 0.8) {
							keyboardHidden = true;
						} else {
							keyboardHidden = false;
						}

						Logger.log("devuser", "isHidden=" + keyboardHidden);
					}
				});
		}

		super.onResume();

		// Closes when the app is no longer active.
		if (!Constants.isActive) {
			finish();
		}
	}
}
