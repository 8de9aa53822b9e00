/*
 * Looks up students by name as the user types. Each text change queries ReunificationStudentDb
 * with the trimmed text, the group id of ChatActivity.currentGroup2 and
 * ReunificationOperateActivity.endTime, refills the shared studentList in place and refreshes the
 * adapter. onCreate builds the adapter before attaching the listeners, so the watcher always has
 * an adapter to notify.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.ReunificationStuDB.ReunificationStudentDb;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.adapter.ReunificationSearchStudentAdapter;
import com.zallania.jalsatec.entity.AlertRecord;
import com.zallania.jalsatec.widget.pullToRefresh.CustomRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ReunificationSearchStuActivity extends BaseActivity implements View.OnClickListener{
	ImageView backButton;
	TextView titleText;
	CustomRefreshListView searchListView;
	EditText searchEditText;
	ImageView searchButton;
	RelativeLayout searchLayout;
	TextView errorInfoText;

	ReunificationSearchStudentAdapter adapter;

	/**
	 * This same list instance is handed to the adapter, so it is cleared and refilled rather than
	 * reassigned; a new list would not reach the adapter.
	 */
	List<AlertRecord> studentList = new ArrayList<AlertRecord>();

	/**
	 * Created lazily on the first non-empty query, then reused.
	 */
	ReunificationStudentDb stuDao = null;

	private void setListeners() {
		backButton.setOnClickListener(this);
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Whitespace-only input counts as empty: it clears the results and hides the error
				// text.
				if (searchEditText.getText().toString().trim().equals("")) {
					errorInfoText.setVisibility(View.GONE);
					studentList.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					if(stuDao==null) {
						stuDao = new ReunificationStudentDb(ReunificationSearchStuActivity.this);
					}
					List<AlertRecord> tempList = stuDao.queryListByName(searchEditText.getText().toString().trim(), ""+ChatActivity.currentGroup2.getGroupId(),
							ReunificationOperateActivity.endTime, 1);
					studentList.clear();
					studentList.addAll(tempList);
					// The error text appears only when a non-empty query returns no students.
					if (!searchEditText.getText().toString().trim().equals("")
							&& tempList.size() == 0) {
						errorInfoText.setVisibility(View.VISIBLE);
					} else {
						errorInfoText.setVisibility(View.GONE);
					}
					// No null check is needed here, because onCreate creates the adapter before
					// setListeners registers this watcher.
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		//hide the keyboard when enter is pressed in the search field
		searchEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					//隐藏键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// Returning false leaves the key event unconsumed, so Enter still gets its default
				// handling after the keyboard is hidden.
				return false;
			}
		});
	}

	private void findViews() {
		backButton = (ImageView) findViewById(R.id.back_btn);
		titleText = (TextView) findViewById(R.id.tv_common_title);
		titleText.setText("Search Student");
		searchListView = (CustomRefreshListView) findViewById(R.id.lv_search_stu);
		searchEditText = (EditText) findViewById(R.id.et_search_content);
		searchButton = (ImageView) findViewById(R.id.iv_search);
		errorInfoText = (TextView) findViewById(R.id.tv_error_info);
		errorInfoText.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.back_btn) {
			onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reunification_search_stu);
		findViews();
		// The adapter shares studentList and receives the currentTab value read at creation time.
		adapter = new ReunificationSearchStudentAdapter(this, studentList, "", ReunificationOperateActivity.currentTab);
		searchListView.setAdapter(adapter);
		setListeners();
	}
}
